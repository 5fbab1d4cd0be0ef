/*
 * Picks a browser package that can show a custom tab. getCustomTabsPackages builds the candidates,
 * in package manager order, from apps that open a plain http link and also expose the custom tabs
 * connection service; both public methods choose from that list. Each call queries the package
 * manager again.
 */
package com.cydera.chromer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser packages that can show custom tabs.
 */
public class PackageUtils
{
    /**
     * Checked in this order, so when several are installed stable Chrome wins over beta, and beta
     * over dev.
     */
    private static final String[] CHROME_PACKAGES = { "com.android.chrome", "com.chrome.beta", "com.chrome.dev", "com.google.android.apps.chrome" };

    /**
     * The default browser when it supports custom tabs, else the first that does; null if none.
     */
    public static String getDefaultPackage(Context context)
    {
        List<String> packages = getCustomTabsPackages(context);
        // MATCH_DEFAULT_ONLY gives the chosen default browser; with no default the system usually
        // resolves to its chooser, whose package is not a candidate, so the first candidate is
        // returned.
        ResolveInfo defaultBrowser = context.getPackageManager()
            .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);

        if (defaultBrowser != null && packages.contains(defaultBrowser.activityInfo.packageName))
        {
            return defaultBrowser.activityInfo.packageName;
        }

        return packages.isEmpty() ? null : packages.get(0);
    }

    /**
     * The first installed Chrome (stable, beta, dev, local build) that supports custom tabs; null
     * if none.
     */
    public static String getChromePackage(Context context)
    {
        List<String> packages = getCustomTabsPackages(context);

        for (String chrome : CHROME_PACKAGES)
        {
            if (packages.contains(chrome))
            {
                return chrome;
            }
        }

        return null;
    }

    private static List<String> getCustomTabsPackages(Context context)
    {
        List<String> packages = new ArrayList<>();
        PackageManager manager = context.getPackageManager();

        for (ResolveInfo info : manager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0))
        {
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)
                .setPackage(info.activityInfo.packageName);

            // A browser that opens http links but has no custom tabs service is left out, so
            // neither method returns it.
            if (manager.resolveService(service, 0) != null)
            {
                packages.add(info.activityInfo.packageName);
            }
        }

        return packages;
    }
}

package com.cydera.flyperlink.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the apps that open web links.
 */
public class Browsers {

    /**
     * The other apps that open any web link: the browsers.
     */
    public static List<ResolveInfo> queryApps(Context context) {
        List<ResolveInfo> apps = new ArrayList<>();

        // A bare http link with no host is opened only by apps that take any web link, which are
        // the browsers.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)) {
            // This app opens web links too and is left out.
            if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                apps.add(info);
            }
        }

        return apps;
    }

    /**
     * The package set as default for web links; "android" when the system asks each time, null
     * when nothing opens them.
     */
    public static String getDefaultBrowser(Context context) {
        // MATCH_DEFAULT_ONLY returns the user's default, or the resolver when none is set.
        ResolveInfo info = context.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), PackageManager.MATCH_DEFAULT_ONLY);

        return info != null && info.activityInfo != null ? info.activityInfo.packageName : null;
    }

    /**
     * The other packages that open the URL, each once.
     */
    public static List<String> getPackages(Context context, String url) {
        List<String> packages = new ArrayList<>();

        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0)) {
            String packageName = info.activityInfo.packageName;

            // One package may have several matching activities. It is listed once, in the order
            // first found.
            if (!packageName.equals(context.getPackageName()) && !packages.contains(packageName)) {
                packages.add(packageName);
            }
        }

        return packages;
    }
}

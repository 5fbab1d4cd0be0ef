/*
 * Holds a backup package name and a list of redirect hosts. getDefault probes installed packages
 * to choose the backup package and seeds the list with one host. The list helpers create the list
 * on the first add, re-sort it after each add and remove every equal entry on delete.
 */
package com.cydera.flyperlink.preferences;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RedirectPreferences
{
    public static final String VERSION = "v1";
    public static final String NAME = ".RedirectPreferences";

    private String backupPackage;
    private List<String> redirects;

    public static RedirectPreferences getDefault(Context context)
    {
        // Stays null when none of the four probed packages is installed, and the backup package is
        // then null.
        String chrome = null;

        // getPackageInfo throws PackageManager.NameNotFoundException for a package that is not
        // installed; each probe catches it, so a missing package leaves the current choice
        // unchanged.
        try
        {
            PackageInfo browser = context.getPackageManager()
                .getPackageInfo("com.android.browser", PackageManager.GET_ACTIVITIES);

            if (browser != null)
            {
                chrome = "com.android.browser";
            }
        }
        catch (Exception e) {
            // skip
        }

        // Each later probe overwrites the earlier choice, so the last installed package in this
        // order wins: com.android.chrome over com.chrome.beta over com.chrome.dev over
        // com.android.browser. With both the stock browser and the beta installed, the result is
        // com.chrome.beta.
        try
        {
            PackageInfo chromeDev = context.getPackageManager()
                .getPackageInfo("com.chrome.dev", PackageManager.GET_ACTIVITIES);

            if (chromeDev != null)
            {
                chrome = "com.chrome.dev";
            }
        }
        catch (Exception e) {
            // skip
        }

        try
        {
            PackageInfo chromeBeta = context.getPackageManager()
                .getPackageInfo("com.chrome.beta", PackageManager.GET_ACTIVITIES);

            if (chromeBeta != null)
            {
                chrome = "com.chrome.beta";
            }
        }
        catch (Exception e) {
            // skip
        }

        try
        {
            PackageInfo chromePackage = context.getPackageManager()
                .getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);

            if (chromePackage != null)
            {
                chrome = "com.android.chrome";
            }
        }
        catch (Exception e) {
            // skip
        }

        return new RedirectPreferences()
            .setBackupPackage(chrome)
            .setRedirects(new String[]{ "myaccount.google.com" });
    }

    public String getBackupPackage()
    {
        return backupPackage;
    }

    public RedirectPreferences setBackupPackage(String backupPackage)
    {
        this.backupPackage = backupPackage;
        return this;
    }

    public List<String> getRedirects()
    {
        // An unset list yields a fresh empty list that is not stored, so changes made to it are
        // lost.
        return this.redirects != null ? this.redirects : new ArrayList<>();
    }

    public RedirectPreferences setRedirects(String[] items)
    {
        // Copied into an ArrayList because Arrays.asList is fixed-size, and addRedirect and
        // deleteRedirect must be able to change it.
        this.redirects = new ArrayList<>(Arrays.asList(items));
        return this;
    }

    public RedirectPreferences addRedirect(String redirect)
    {
        if (redirect != null)
        {
            if (this.redirects == null)
            {
                this.redirects = new ArrayList<>();
            }

            this.redirects.add(redirect);
            Collections.sort(redirects);
        }

        return this;
    }

    public RedirectPreferences deleteRedirect(String redirect)
    {
        if (this.redirects != null)
        {
            for (Iterator<String> iterator = this.redirects.iterator(); iterator.hasNext(); )
            {
                if (iterator.next().equals(redirect))
                {
                    iterator.remove();
                }
            }
        }

        return this;
    }
}

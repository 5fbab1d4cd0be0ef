/*
 * Holds two settings, a package name and a reopen flag, in a mutable bean whose setters return the
 * same instance so calls can be chained, as getDefault does.
 */
package com.cydera.flyperlink.preferences;

import android.content.Context;

import com.cydera.chromer.PackageUtils;

public class ChromePreferences
{
    public static final String VERSION = "v1";
    public static final String NAME = ".ChromePreferences";
    private String packageName;
    private boolean reopen;

    /**
     * Starts with reopen on and the package name taken from PackageUtils.getChromePackage for this
     * context, stored exactly as that call returns it.
     */
    public static ChromePreferences getDefault(Context context)
    {
        return new ChromePreferences()
            .setReopen(true)
            .setPackageName(PackageUtils.getChromePackage(context));
    }

    public boolean isReopen()
    {
        return reopen;
    }

    public ChromePreferences setReopen(boolean reopen)
    {
        this.reopen = reopen;
        return this;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public ChromePreferences setPackageName(String packageName)
    {
        this.packageName = packageName;
        return this;
    }
}

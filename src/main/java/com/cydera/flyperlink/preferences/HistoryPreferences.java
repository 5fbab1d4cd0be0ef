/*
 * Holds a single enabled flag in a chained-setter bean; getDefault turns it on and ignores its
 * context argument.
 */
package com.cydera.flyperlink.preferences;

import android.content.Context;

public class HistoryPreferences
{
    public static final String VERSION = "v1";
    public static final String NAME = ".HistoryPreferences";

    private boolean enabled;

    /**
     * Returns a new instance on each call, so callers never share one default object.
     */
    public static HistoryPreferences getDefault(Context context)
    {
        return new HistoryPreferences()
            .setEnabled(true);
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public HistoryPreferences setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        return this;
    }
}

/*
 * Holds a popup width and height in a chained-setter bean, with defaults read from dimension
 * resources.
 */
package com.cydera.flyperlink.preferences;

import android.content.Context;

import com.cydera.flyperlink.R;

public class PopupPreferences
{
    public static final String VERSION = "v1";
    public static final String NAME = ".PopupPreferences";

    private int width;
    private int height;

    public static PopupPreferences getDefault(Context context)
    {
        // getDimensionPixelSize converts each dimension to whole pixels for the current display,
        // so the stored values are pixels.
        return new PopupPreferences()
            .setWidth(context.getResources().getDimensionPixelSize(R.dimen.popup_width))
            .setHeight(context.getResources().getDimensionPixelSize(R.dimen.popup_height));
    }

    public int getWidth()
    {
        return width;
    }

    public PopupPreferences setWidth(int width)
    {
        this.width = width;
        return this;
    }

    public int getHeight()
    {
        return height;
    }

    public PopupPreferences setHeight(int height)
    {
        this.height = height;
        return this;
    }
}

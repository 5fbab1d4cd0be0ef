/*
 * Mutable settings bean with chained setters that holds a horizontal and a vertical position, an
 * offset and a toast flag. Nothing here checks that the positions hold one of the declared
 * constants; any int is stored.
 */
package com.cydera.flyperlink.preferences;

import android.content.Context;

public class HeadPreferences
{
    public static final String VERSION = "v3";
    public static final String NAME = ".HeadPreferences";
    /**
     * Integer.MIN_VALUE marks a position as not yet known and cannot collide with POSITION_LEFT or
     * POSITION_RIGHT; getDefault starts both axes with it.
     */
    public static final int POSITION_UNKNOWN = Integer.MIN_VALUE;
    public static final int POSITION_LEFT = 0;
    public static final int POSITION_RIGHT = 1;

    private int horizontal;
    private int vertical;
    private int offset;
    private boolean toast;

    /**
     * Both positions begin unknown, toast is on and the offset is 30; the context argument is not
     * read.
     */
    public static HeadPreferences getDefault(Context context)
    {
        return new HeadPreferences()
            .setVertical(POSITION_UNKNOWN)
            .setHorizontal(POSITION_UNKNOWN)
            .setToast(true)
            .setOffset(30);
    }

    public boolean isToast()
    {
        return toast;
    }

    public HeadPreferences setToast(boolean toast)
    {
        this.toast = toast;
        return this;
    }

    public int getHorizontal()
    {
        return horizontal;
    }

    public HeadPreferences setHorizontal(int horizontal)
    {
        this.horizontal = horizontal;
        return this;
    }

    public int getVertical()
    {
        return vertical;
    }

    public HeadPreferences setVertical(int vertical)
    {
        this.vertical = vertical;
        return this;
    }

    public int getOffset()
    {
        return offset;
    }

    public HeadPreferences setOffset(int offset)
    {
        this.offset = offset;
        return this;
    }
}

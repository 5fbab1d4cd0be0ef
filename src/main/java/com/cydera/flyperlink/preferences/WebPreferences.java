/*
 * Bundles the web view's settings in one chained-setter bean: eight boolean flags and seven int
 * settings, six of which take values from the constant groups below (size, toolbar, back, quick,
 * mode, engine). Setters store any int without checking it against those groups.
 */
package com.cydera.flyperlink.preferences;

import android.content.Context;

public class WebPreferences
{
    public static final String VERSION = "v1";
    public static final String NAME = ".WebPreferences";
    /**
     * Each constant group restarts at 0, so one number means different things in different fields:
     * 1 is SIZE_MEDIUM, TOOLBAR_BOTTOM, BACK_NAVIGATE_CLOSE, QUICK_BACKUP, MODE_POPUP or
     * ENGINE_CUSTOMTABS depending on which setter receives it.
     */
    public static final int SIZE_SMALL = 0;
    public static final int SIZE_MEDIUM = 1;
    public static final int SIZE_BIG = 2;
    public static final int TOOLBAR_TOP = 0;
    public static final int TOOLBAR_BOTTOM = 1;
    public static final int BACK_NAVIGATE_MINIMIZE = 0;
    public static final int BACK_NAVIGATE_CLOSE = 1;
    public static final int BACK_CLOSE = 2;
    public static final int QUICK_SHARE = 0;
    public static final int QUICK_BACKUP = 1;
    public static final int QUICK_OPEN_WITH = 2;
    public static final int QUICK_NONE = 3;
    public static final int MODE_FULLSCREEN = 0;
    public static final int MODE_POPUP = 1;
    public static final int ENGINE_WEBVIEW = 0;
    public static final int ENGINE_CUSTOMTABS = 1;

    private boolean intro;
    private boolean tabs;
    private boolean adblock;
    private boolean battery;
    private boolean lockscreen;
    private boolean javascript;
    private boolean interrupt;
    private boolean toolbarPinned;
    /**
     * Not set by getDefault and has no matching constant group, so a default instance holds Java's
     * int default of 0.
     */
    private int vertical;
    private int quick;
    private int mode;
    private int size;
    private int toolbar;
    private int back;
    private int engine;

    /**
     * Sets every field except vertical; the context argument is not read. Tabs and JavaScript
     * start on and the other six flags off, with QUICK_SHARE, MODE_FULLSCREEN, SIZE_MEDIUM,
     * TOOLBAR_TOP, BACK_NAVIGATE_MINIMIZE and ENGINE_WEBVIEW for the int choices.
     */
    public static WebPreferences getDefault(Context context)
    {
        return new WebPreferences()
            .setIntro(false)
            .setTabs(true)
            .setAdblock(false)
            .setBattery(false)
            .setLockscreen(false)
            .setInterrupt(false)
            .setJavascript(true)
            .setToolbarPinned(false)
            .setQuick(QUICK_SHARE)
            .setMode(MODE_FULLSCREEN)
            .setSize(SIZE_MEDIUM)
            .setToolbar(TOOLBAR_TOP)
            .setBack(BACK_NAVIGATE_MINIMIZE)
            .setEngine(ENGINE_WEBVIEW);
    }

    public boolean isIntro()
    {
        return intro;
    }

    public WebPreferences setIntro(boolean intro)
    {
        this.intro = intro;
        return this;
    }

    public boolean isTabs()
    {
        return tabs;
    }

    public WebPreferences setTabs(boolean tabs)
    {
        this.tabs = tabs;
        return this;
    }

    public boolean isAdblock()
    {
        return adblock;
    }

    public WebPreferences setAdblock(boolean adblock)
    {
        this.adblock = adblock;
        return this;
    }

    public boolean isBattery()
    {
        return battery;
    }

    public WebPreferences setBattery(boolean battery)
    {
        this.battery = battery;
        return this;
    }

    public boolean isLockscreen()
    {
        return lockscreen;
    }

    public WebPreferences setLockscreen(boolean lockscreen)
    {
        this.lockscreen = lockscreen;
        return this;
    }

    public boolean isJavascript()
    {
        return javascript;
    }

    public WebPreferences setJavascript(boolean javascript)
    {
        this.javascript = javascript;
        return this;
    }

    public boolean isInterrupt()
    {
        return interrupt;
    }

    public WebPreferences setInterrupt(boolean interrupt)
    {
        this.interrupt = interrupt;
        return this;
    }

    public boolean isToolbarPinned()
    {
        return toolbarPinned;
    }

    public WebPreferences setToolbarPinned(boolean toolbarPinned)
    {
        this.toolbarPinned = toolbarPinned;
        return this;
    }

    public int getQuick()
    {
        return quick;
    }

    public WebPreferences setQuick(int quick)
    {
        this.quick = quick;
        return this;
    }

    public int getMode()
    {
        return mode;
    }

    public WebPreferences setMode(int mode)
    {
        this.mode = mode;
        return this;
    }

    public int getSize()
    {
        return size;
    }

    public WebPreferences setSize(int size)
    {
        this.size = size;
        return this;
    }

    public int getToolbar()
    {
        return toolbar;
    }

    public WebPreferences setToolbar(int toolbar)
    {
        this.toolbar = toolbar;
        return this;
    }

    public int getBack()
    {
        return back;
    }

    public WebPreferences setBack(int back)
    {
        this.back = back;
        return this;
    }

    public int getEngine()
    {
        return engine;
    }

    public WebPreferences setEngine(int engine)
    {
        this.engine = engine;
        return this;
    }

    public int getVertical()
    {
        return vertical;
    }

    /**
     * Any int is accepted; no constant in this class describes its range.
     */
    public WebPreferences setVertical(int vertical)
    {
        this.vertical = vertical;
        return this;
    }
}

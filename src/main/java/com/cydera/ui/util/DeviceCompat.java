package com.cydera.ui.util;

import android.os.Build;

/**
 * Platform level checks, each true from the API level it names.
 */
public class DeviceCompat {
    /**
     * JELLY_BEAN is API 16.
     */
    public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    // Emoji glyphs ship with the system font from KitKat on.
    public static boolean hasSystemEmoji() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * WebView.evaluateJavascript exists from KitKat.
     */
    public static boolean canEvaluateJavascript() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * This is the same check as isLollipop under another name.
     */
    public static boolean isLollipopOrLater() {
        return isLollipop();
    }

    /**
     * This is the same check as isLollipop under another name.
     */
    public static boolean isAtLeastLollipop() {
        return isLollipop();
    }

    public static boolean isAtLeastMarshmallow() {
        // M is API 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    // Dangerous permissions and the overlay permission are granted at runtime from Marshmallow on.
    public static boolean needsRuntimePermissions() {
        return isAtLeastMarshmallow();
    }
}

/*
 * Loads a drawable by resource id, using the theme-aware overload with a null theme on Lollipop
 * and later. A null Resources object returns null.
 */
package com.cydera.ui.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DrawableLoader {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(Resources resources, int resId) {
        Drawable drawable = null;

        if (resources != null) {
            drawable = DeviceCompat.isAtLeastLollipop() ? resources.getDrawable(resId, null)
                    : resources.getDrawable(resId);
        }

        return drawable;
    }
}

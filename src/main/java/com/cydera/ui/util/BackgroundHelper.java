/*
 * Sets or clears a view's background through whichever View method the running platform level
 * offers.
 */
package com.cydera.ui.util;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundHelper {
    /**
     * Null removes the background.
     */
    @TargetApi(16)
    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        // View.setBackground exists from API 16, the level isJellyBean checks; older devices use
        // the deprecated setter.
        if (DeviceCompat.isJellyBean()) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void applyBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }
}

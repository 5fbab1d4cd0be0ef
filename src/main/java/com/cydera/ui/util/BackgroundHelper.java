package com.cydera.ui.util;

import android.graphics.drawable.Drawable;
import android.view.View;

public class BackgroundHelper {
    /**
     * Null removes the background.
     */
    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void applyBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }
}

/*
 * Stand-in for Google's ads class com.google.android.gms.ads.AdSize: a banner size in dp. SMART_BANNER
 * spans the screen's width, 32, 50 or 90 dp high by the screen's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthInPixels(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return width == FULL_WIDTH ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    public int getHeightInPixels(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float screenHeight = metrics.heightPixels / metrics.density;
        final int dp = height != AUTO_HEIGHT ? height : screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90;
        return Math.round(dp * metrics.density);
    }
}

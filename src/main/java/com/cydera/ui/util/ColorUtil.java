/*
 * Reads a colour resource through the call that matches the device's API level, and classifies
 * colours as light by weighted luminance.
 */
package com.cydera.ui.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;

public class ColorUtil {
    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(Resources r, int id) {
        return DeviceCompat.isAtLeastMarshmallow() ? r.getColor(id, null) : r.getColor(id);
    }

    public static boolean isLight(int color) {
        // Weights are 0.299, 0.587 and 0.114. Pure red gives 1 - 76.2/255 ≈ 0.70, above 0.5, so it
        // is not light; white gives 0, so it is light.
        return 1.0F - (0.299F * Color.red(color) + 0.587F * Color.green(color) + 0.114F * Color.blue(color)) / 255.0F <= 0.5;
    }
}

/*
 * Returns a tinted, mutable ARGB_8888 copy of a bitmap by drawing the copy onto itself through a
 * PorterDuff colour filter, leaving the input bitmap unchanged. A null context or a null bitmap
 * returns null.
 */
package com.cydera.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class BitmapTint {
    public static Bitmap tint(Context context, Bitmap bitmap, int color, PorterDuff.Mode mode) {
        if (context == null || bitmap == null)
            return null;

        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, mode);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(copy).drawBitmap(copy, 0, 0, paint);

        return copy;
    }
}

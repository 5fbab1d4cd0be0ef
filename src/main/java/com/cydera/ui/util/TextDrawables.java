package com.cydera.ui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns drawables into bitmaps and bitmaps into text that can be stored with an entry.
 */
public class TextDrawables {
    /**
     * Draws the drawable at its intrinsic size; one without a size gets 1x1.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Hands the bitmap to the callback as Base64 PNG text; a null bitmap gives no callback.
     */
    public static void recognize(Bitmap bitmap, TextCallback callback) {
        if (bitmap == null) return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        callback.onText(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
    }

    public interface TextCallback {
        void onText(String text);
    }
}

package com.cydera.ui.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Turns bitmaps into text that can be stored with an entry.
 */
public class TextDrawables {
    /**
     * Hands the bitmap to the callback as Base64 PNG text; a null bitmap gives no callback.
     */
    public static void encode(Bitmap bitmap, TextCallback callback) {
        if (bitmap == null) return;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Base64.DEFAULT breaks lines every 76 characters and ends with a newline, so decoders
        // must accept line breaks.
        callback.onText(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
    }

    public interface TextCallback {
        void onText(String text);
    }
}

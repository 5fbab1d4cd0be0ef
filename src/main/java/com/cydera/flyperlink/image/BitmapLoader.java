/*
 * Loads images from URLs with Picasso or accepts bitmaps directly, and reports both a colour
 * palette and the largest bitmap seen so far to a callback. Every usable bitmap produces an
 * onPalette call, but onBitmap fires only when the retained bitmap reaches minSize in both
 * dimensions. In-flight Picasso targets are held in a set, which cancel uses to stop them before
 * it forgets the retained bitmap.
 */
package com.cydera.flyperlink.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import androidx.palette.graphics.Palette;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.cydera.flyperlink.R;
import com.cydera.ui.theme.ThemeSettings;
import com.cydera.ui.util.ColorUtil;

import java.util.HashSet;

public class BitmapLoader {

    /**
     * Stays 0 until setMinSize is called, so by default every retained bitmap is reported.
     */
    private int minSize;

    private Bitmap bitmap;

    /**
     * The three grey colours serve as fallbacks whenever the palette has no matching vibrant
     * swatch.
     */
    private int darkColor;

    private int primaryColor;

    private int accentColor;

    private Callback callback;

    private Picasso picasso;

    /**
     * Keeps a reference to each pending anonymous target so cancel can reach it; a target is
     * removed when its load succeeds or fails.
     */
    private HashSet<Target> targets;

    public BitmapLoader(Context context) {
        this.darkColor = ColorUtil.getColor(context.getResources(), R.color.primary_dark_grey);
        this.primaryColor = ColorUtil.getColor(context.getResources(), R.color.primary_grey);
        this.accentColor = ColorUtil.getColor(context.getResources(), R.color.accent_grey);
        this.picasso = Picasso.with(context);
        this.targets = new HashSet<>();
    }

    public BitmapLoader load(String url) {
        // A null URL starts no request, and the loader is returned unchanged.
        if (url != null) {
            this.picasso.load(url).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    withBitmap(bitmap);
                    targets.remove(this);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    targets.remove(this);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    targets.add(this);
                }
            });
        }

        return this;
    }

    public BitmapLoader withBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps trigger neither callback.
        if (bitmap != null && !bitmap.isRecycled()) {
            final ThemeSettings settings = new ThemeSettings();
            final Palette palette = new Palette.Builder(bitmap).generate();

            // The palette's dark vibrant, vibrant and light vibrant swatches become the dark,
            // primary and accent colours.
            settings.primaryDarkColor = palette.getDarkVibrantColor(darkColor);
            settings.primaryColor = palette.getVibrantColor(primaryColor);
            settings.accentColor = palette.getLightVibrantColor(accentColor);
            settings.styleRes = R.style.theme;

            if (this.callback != null) {
                this.callback.onPalette(settings);
            }

            // The first bitmap is stored so the size comparison below always has something to
            // compare against.
            if (this.bitmap == null) {
                this.bitmap = bitmap;
            }

            // Keep the new bitmap when it is at least as large in both dimensions
            if (this.bitmap.getWidth() <= bitmap.getWidth() && this.bitmap.getHeight() <= bitmap.getHeight()) {
                this.bitmap = bitmap;
            }

            // If the retained bitmap is 200x100 and a 150x150 one arrives, the old one is kept
            // because 150 < 200; with minSize 120 its height of 100 fails and onBitmap is skipped.
            if (this.bitmap.getWidth() >= minSize && this.bitmap.getHeight() >= minSize) {
                if (this.callback != null) {
                    this.callback.onBitmap(this.bitmap);
                }
            }
        }

        return this;
    }

    public BitmapLoader cancel() {
        // Cancels every tracked request and then empties the set.
        for (Target target : this.targets) {
            this.picasso.cancelRequest(target);
        }

        this.targets.clear();
        // Clearing the bitmap lets the next bitmap be retained regardless of size.
        this.bitmap = null;

        return this;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public BitmapLoader setMinSize(int size) {
        this.minSize = size;
        return this;
    }

    public BitmapLoader setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public interface Callback {

        void onBitmap(Bitmap bitmap);

        void onPalette(ThemeSettings settings);

    }

}

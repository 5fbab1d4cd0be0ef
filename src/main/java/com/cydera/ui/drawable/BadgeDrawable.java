/*
 * Draws a count over a fixed bitmap icon as a square drawable whose side length is read from
 * resources. BadgeBuilder decodes the bitmap and sets the size in its constructor, before any
 * withCount call, because setCount derives the text size from that side length.
 */
package com.cydera.ui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.cydera.ui.R;

public class BadgeDrawable extends Drawable {

    private Paint paint;

    private Bitmap bitmap;

    private int size;

    private int count;

    /**
     * Private so instances come only from BadgeBuilder, which fills bitmap and size. White, bold,
     * centered text; the same paint also draws the bitmap.
     */
    private BadgeDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setFakeBoldText(true);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The bitmap is drawn unscaled at the origin. Ascent is negative, so subtracting half of
        // descent plus ascent lowers the baseline until the glyphs' middle sits at size / 2.
        canvas.drawText(String.valueOf(count), size / 2,  size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }

    public void setCount(int count, boolean invalidate) {
        this.count = count;

        // Counts above 9 get smaller text: with a 48 px side, 7 gives 48 / 2.1 ≈ 22.9 px and 12
        // gives 48 / 2.5 = 19.2 px.
        paint.setTextSize(size / (count > 9 ? 2.5f : 2.1f));

        // Passing false skips the redraw request, as withCount does.
        if (invalidate)
            invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    public static class BadgeBuilder {

        private BadgeDrawable drawable;

        public BadgeBuilder(Context context) {
            drawable = new BadgeDrawable();

            drawable.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_check_box_outline_blank_white_24dp);
            drawable.size = context.getResources().getDimensionPixelSize(R.dimen.icon_24);
        }

        public BadgeBuilder withCount(int count) {
            drawable.setCount(count, false);
            return this;
        }

        /**
         * Returns the same instance on every call, so a later withCount changes a drawable already
         * built.
         */
        public BadgeDrawable build() {
            return drawable;
        }
    }
}

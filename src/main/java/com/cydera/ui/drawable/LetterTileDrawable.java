/*
 * Draws a tile made of a filled square or circle with one uppercase letter centered on it, sized
 * from explicit width and height or, where those are zero or less, from the drawable's bounds.
 * Setters return the drawable for chaining and request a redraw. setColor can instead hand the
 * change to a ColorPicker, whose listener feeds each intermediate color back through setColor
 * without animation. LetterTileBuilder gathers the values and applies them in one pass, and
 * toBitmap renders the tile into a new bitmap of the explicit size.
 */
package com.cydera.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.cydera.ui.color.ColorPicker;
import com.facebook.rebound.Spring;

import java.util.Locale;

public class LetterTileDrawable extends Drawable {

    /**
     * Reused rectangle for the square shape, refilled on each draw.
     */
    protected RectF bounds;

    /**
     * The {@link android.graphics.Paint} to be used for the color square.
     */
    protected Paint fillPaint;

    /**
     * The {@link Paint} to be used for the letter.
     */
    protected Paint textPaint;

    /**
     * An optional width that the drawable can use when drawing on the canvas
     */
    protected int width;

    /**
     * An optional height that the drawable can use when drawing on the canvas
     */
    protected int height;

    /**
     * The text to appear in the tile.
     */
    protected String text;

    /**
     * The shape to be drawn behind the text (0 = square, 1 = circle)
     */
    protected int shape;

    protected ColorPicker colorTransition;

    public LetterTileDrawable() {
        super();

        bounds = new RectF();

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw background
        final float width = this.width <= 0 ? getBounds().width() : this.width;
        final float height = this.height <= 0 ? getBounds().height() : this.height;
        // Radius from the larger side; a 40 × 40 tile draws a circle of radius 20 centered at (20,
        // 20).
        final float radius = Math.max(width, height) / 2;

        // The tile is drawn from the canvas origin using the sizes chosen above.
        bounds.set(0, 0, width, height);

        // Shape values other than 0 and 1 draw no background, only the letter.
        switch (shape) {
            case 0: // square
                canvas.drawRect(bounds, fillPaint);
                break;
            case 1: // circle
                canvas.drawCircle(radius, radius, radius, fillPaint);
                break;
        }

        if (!TextUtils.isEmpty(text)) {
            // Text is 60% of the shorter side, so a 40 × 60 tile gets 24 px text. Ascent is
            // negative, so subtracting half of ascent plus descent centers the glyphs vertically.
            textPaint.setTextSize(Math.min(width, height) *.6f);
            canvas.drawText(text, width / 2, height / 2 - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and color filter reach only the letter paint; the fill keeps the alpha of the
        // color given to setColor.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Reports the explicit width, which is 0 when unset.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public LetterTileDrawable setShape(int shape) {
        this.shape = shape;
        invalidateSelf();
        return this;
    }

    /**
     * Without animation the fill changes at once. With it, the picker starts from the current fill
     * color and its callbacks apply each step through this method with animate false; later
     * animated calls reuse the same picker.
     */
    public LetterTileDrawable setColor(int color, boolean animate) {
        if (!animate) {
            fillPaint.setColor(color);
            invalidateSelf();
        } else {
            // Made at the first animated change: its springs need a thread with a looper, and tiles
            // are also built off the main thread.
            if (colorTransition == null) {
                colorTransition = new ColorPicker();
                colorTransition.setListener(new ColorPicker.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(Spring source, int color) {
                        setColor(color, false);
                    }
                });
            }
            colorTransition
                    .setColor(fillPaint.getColor())
                    .animateToColor(color);
        }
        return this;
    }

    public LetterTileDrawable setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
        return this;
    }

    public LetterTileDrawable setWidth(int width) {
        this.width = width;
        invalidateSelf();
        return this;
    }

    public LetterTileDrawable setHeight(int height) {
        this.height = height;
        invalidateSelf();
        return this;
    }

    public LetterTileDrawable setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Keeps only the first char, uppercased in the default locale, so "alice" becomes "A".
            // Null or empty input leaves the previous text in place.
            this.text = text.substring(0, 1).toUpperCase(Locale.getDefault());
            invalidateSelf();
        }
        return this;
    }

    public Bitmap toBitmap() {
        // Needs positive width and height set through setWidth and setHeight, since
        // Bitmap.createBitmap rejects zero; draw then uses these same sizes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    public static class LetterTileBuilder {

        /**
         * Unset fields stay 0: color and textColor 0 are fully transparent, width and height 0
         * make draw use the bounds, and shape 0 is a square.
         */
        private int width;
        private int height;
        private int color;
        private int textColor;
        private int shape;
        private String text;

        public LetterTileBuilder withWidth(int width) {
            this.width = width;
            return this;
        }

        public LetterTileBuilder withHeight(int height) {
            this.height = height;
            return this;
        }

        public LetterTileBuilder withColor(int color) {
            this.color = color;
            return this;
        }

        public LetterTileBuilder withTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public LetterTileBuilder withText(String letter) {
            this.text = letter;
            return this;
        }

        /**
         * The only shape option here; square is the default.
         */
        public LetterTileBuilder circle() {
            this.shape = 1;
            return this;
        }

        public LetterTileDrawable build() {
            // Null text passes through setText unchanged, leaving the tile without a letter.
            LetterTileDrawable drawable = new LetterTileDrawable();
            drawable.setWidth(width);
            drawable.setHeight(height);
            drawable.setShape(shape);
            drawable.setColor(color, false);
            drawable.setTextColor(textColor);
            drawable.setText(text);
            return drawable;
        }
    }
}

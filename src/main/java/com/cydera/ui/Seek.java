/*
 * Seek bar that paints its own track, progress strip and round thumb from three colours, and
 * reports progress shifted by an offset. Each colour setter stores its colour and rebuilds all
 * three drawables, so the drawables always reflect the current colour fields. The internal change
 * listener enlarges the thumb while it is dragged. It also forwards each change to the
 * ProgressListener with the offset added.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

public class Seek extends SeekBar {


    protected ThumbDrawable thumb;
    protected ProgressDrawable progressDrawable;
    protected BackgroundDrawable backgroundDrawable;

    protected int thumbColor;
    protected int progressColor;
    protected int backgroundColor;

    protected int progressOffset;

    protected ProgressListener progressListener;
    protected boolean tracking;

    public Seek(Context context) {
        this(context, null);
    }

    public Seek(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Seek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_cydera_ui, defStyleAttr, 0);
        // A resolved colour of 0 is skipped by the setter. The field then keeps its earlier value,
        // while the other setters still rebuild the drawables with it.
        setThumbColor(a.getColor(R.styleable.com_cydera_ui_coloringPrimary, Color.BLACK));
        setProgressColor(a.getColor(R.styleable.com_cydera_ui_coloringPrimaryDark, Color.BLACK));
        setBarBackgroundColor(a.getColor(R.styleable.com_cydera_ui_coloringBackground, Color.GRAY));
        a.recycle();

        // SeekBar keeps a single change listener. Callers should use setProgressListener, because
        // replacing this listener would drop both the offset reporting and the thumb scaling.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // The `thumb` field is read at call time, so the drawable built by the latest
                // updateDrawables is the one rescaled.
                thumb.setScale(1f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                // Doubles the drawn radius while dragging; the thumb's bounds do not change, only
                // the circle inside them.
                thumb.setScale(2f);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset applies only on the way out. getProgress is not overridden and still
                // returns the raw bar value, so reported values run from offset to offset plus
                // max.
                if(progressListener != null)
                    progressListener.onProgressChanged(progressOffset + progress, fromUser);
            }
        });
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Takes the offset-shifted value that listeners get: setProgress(15) with offset 10 stores
        // 5 in the bar, and onProgressChanged reports 15 again.
        super.setProgress(progress - progressOffset);
    }

    public Seek setThumbColor(int color) {
        if(color != 0) {
            thumbColor = color;
            updateDrawables();
        }

        return this;
    }

    public Seek setProgressColor(int color) {
        if(color != 0) {
            progressColor = color;
            updateDrawables();
        }

        return this;
    }

    public Seek setBarBackgroundColor(int color) {
        if(color != 0) {
            backgroundColor = color;
            updateDrawables();
        }

        return this;
    }

    public Seek setProgressListener(ProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /**
     * Does not move the stored bar value. Calling this after setProgress shifts what later
     * callbacks report rather than the thumb position.
     */
    public Seek setProgressOffset(int offset) {
        progressOffset = offset;
        return this;
    }

    /**
     * Builds fresh drawables on every call and replaces the old ones, including the thumb that the
     * touch callbacks scale.
     */
    private void updateDrawables() {
        thumb = new ThumbDrawable(getContext(), thumbColor);
        setThumb(thumb);
        // Uses the same dimension as the thumb radius, negated.
        setThumbOffset(-getContext().getResources().getDimensionPixelSize(R.dimen.seek_thumb));

        progressDrawable = new ProgressDrawable(getContext(), new ColorDrawable(progressColor), 0);
        backgroundDrawable = new BackgroundDrawable(getContext(), backgroundColor, 0);

        // The layer ids let ProgressBar find the progress layer and set its clip level as progress
        // changes. The background layer is drawn unclipped beneath it.
        LayerDrawable layer = new LayerDrawable(new Drawable[] {backgroundDrawable, progressDrawable});
        layer.setId(0, android.R.id.background);
        layer.setId(1, android.R.id.progress);

        setProgressDrawable(layer);
    }

    public static class BackgroundDrawable extends Drawable {

        private Paint paint;
        private float height;
        private float offset;

        public BackgroundDrawable(Context context, int color, float offset) {
            height = context.getResources().getDimensionPixelSize(R.dimen.seek_background);

            this.offset = offset;

            paint = new Paint();
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            // Draws a bar of the dimension's height centred vertically and inset by offset on each
            // side. For example, bounds from top 0 to bottom 100 with height 4 give top 48 and
            // bottom 52.
            canvas.drawRect(getBounds().left + offset, getBounds().centerY() - (height / 2), getBounds().right - offset, getBounds().centerY() + (height / 2), paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }

    public static class ThumbDrawable extends Drawable {


        private Paint paint;
        private float radius;
        private float scale = 1.0f;

        public ThumbDrawable(Context context, int color) {
            radius = context.getResources().getDimensionPixelSize(R.dimen.seek_thumb);

            paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
        }

        @Override
        public void draw(Canvas canvas) {
            // Radius times scale gives radius at rest and twice it while dragging, always centred
            // in the current bounds.
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius * scale, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        public void setScale(float scale) {
            this.scale = scale;
            // Requests a redraw so the new size appears without waiting for another bounds change.
            invalidateSelf();
        }
    }

    /**
     * A ClipDrawable from the start edge shows only the part of the colour strip that the level
     * reached by ProgressBar allows.
     */
    public static class ProgressDrawable extends ClipDrawable {

        private Rect bounds;
        private int height;
        private int offset;

        public ProgressDrawable(Context context, ColorDrawable drawable, int offset) {
            super(drawable, Gravity.START, ClipDrawable.HORIZONTAL);
            height = context.getResources().getDimensionPixelSize(R.dimen.seek_progress);

            this.offset = offset;
        }

        @Override
        public void draw(Canvas canvas) {
            // Integer halving rounds down. For example, height 5 gives centreY ± 2, a strip 4 px
            // tall.
            bounds = new Rect(getBounds().left + offset, getBounds().centerY() - (height / 2), getBounds().right - offset, getBounds().centerY() + (height / 2));
            // Setting the bounds before super.draw makes the clip work on the thin strip rather
            // than the whole layer.
            setBounds(bounds);

            super.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }

    public interface ProgressListener {
        public void onProgressChanged(int progress, boolean fromUser);
    }

}

/*
 * A circular progress ring. It animates its sweep toward a percentage with one rebound spring and
 * fades itself in and out with another. setPercent drives the progress spring, and each progress
 * update redraws the arc and either shows the view or, at 100, hides it. The alpha spring sets
 * alpha and visibility together, making the view GONE at zero. The view starts GONE, and the arc
 * is inset by half the stroke width so the round-capped stroke stays inside the bounds.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

public class Percent extends View {

    private Paint paint;
    private RectF arcRect;
    private float progress;
    /**
     * Both springs clamp overshoot, so neither animated value passes its end value.
     */
    private Spring percentAnimator, alphaAnimator;

    public Percent(Context context) {
        this(context, null);
    }

    public Percent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Percent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcRect = new RectF();
        percentAnimator = SpringSystem.create().createSpring().setOvershootClampingEnabled(true).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring animation) {
                progress = (float) animation.getCurrentValue();
                // Reaching 100 starts the fade-out. Any other value fades the view in if it is not
                // already visible.
                if (progress == 100) hide();
                else show();
                invalidate();
            }
        });
        alphaAnimator = SpringSystem.create().createSpring().setOvershootClampingEnabled(true).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring animation) {
                float alpha = (float) animation.getCurrentValue();
                setAlpha(alpha);
                setVisibility(alpha == 0 ? GONE : VISIBLE);
            }
        });

        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);
        setColoringPrimary(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringPrimary, Color.WHITE));
        setSize(a.getDimensionPixelSize(AppResources.StyleableIds.com_cydera_ui_size, getResources().getDimensionPixelSize(AppResources.DimenIds.size_8)));
        a.recycle();

        // Hidden until the first progress update shows it.
        setVisibility(GONE);
    }

    public void setColoringPrimary(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setSize(int size) {
        paint.setStrokeWidth(size);
        invalidate();
    }

    public void setPercent(int percent) {
        // Progress restarts from 0 when the new percent is below the current value, so the ring
        // always grows forward. At 80, setPercent(30) animates from 0 to 30, while setPercent(90)
        // animates from 80 to 90.
        percentAnimator.setCurrentValue(progress > percent ? 0 : progress).setEndValue(percent);
    }

    public void show() {
        // A fade starts from the current alpha, not from a fixed value, so it continues from
        // wherever an earlier fade left the view.
        if (getVisibility() != VISIBLE) alphaAnimator.setCurrentValue(getAlpha()).setEndValue(1);
    }

    public void hide() {
        if (getVisibility() != GONE) alphaAnimator.setCurrentValue(getAlpha()).setEndValue(0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The arc starts at the top (-90 degrees) and sweeps clockwise 3.6 degrees per percent, so
        // 25 gives 90 degrees.
        canvas.drawArc(arcRect, -90, 360 * (progress / 100), false, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Insetting by half the stroke keeps it inside the view. An 8 px stroke in a 100 px view
        // gives bounds from 4 to 96.
        float offset = paint.getStrokeWidth() / 2;
        arcRect.set(offset, offset, w - offset, h - offset);
    }
}

/*
 * Floating action button: a FrameLayout holding one Image icon, with two rebound springs that
 * drive its scale and its vertical translation. While a press is inside the bounds, touch events
 * move the scale spring toward 0.8; otherwise they move it back to 1.0, and a release inside
 * performs a click. hide and show either animate the translation spring or set the translation
 * directly, pushing the button past its bottom edge or returning it to 0. The icon, icon color and
 * background color are read from the com_cydera_ui styleable attributes during construction.
 */
package com.cydera.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.cydera.ui.AppResources;
import com.cydera.ui.Image;

public class Fab extends FrameLayout {

    protected Image icon;

    protected Spring scaleSpring;
    protected Spring translationSpring;

    public Fab(Context context) {
        this(context, null);
    }

    public Fab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Fab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, AppResources.LayoutRes.view_fab, this);

        icon = (Image) findViewById(AppResources.IdRes.image);

        // Clamped overshoot stops the scale at its target instead of bouncing past it. 700 and 35
        // are the spring's tension and friction, and each spring comes from its own SpringSystem.
        scaleSpring = SpringSystem.create().createSpring()
                .setCurrentValue(1.0)
                .setOvershootClampingEnabled(true)
                .setSpringConfig(new SpringConfig(700, 35))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        float value = (float) spring.getCurrentValue();
                        setScaleX(value);
                        setScaleY(value);
                    }
                });

        translationSpring = SpringSystem.create().createSpring()
                .setCurrentValue(getTranslationY())
                .setSpringConfig(new SpringConfig(700, 35))
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        setTranslationY((float) spring.getCurrentValue());
                    }
                });

        // A missing color attribute falls back to 0, and setIconColor skips tinting for 0, so the
        // icon then keeps its own colors. The icon must be set before its color, because the tint
        // applies to the current drawable.
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);

        setIcon(a.getDrawable(AppResources.StyleableIds.com_cydera_ui_image));
        setIconColor(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringPrimary, 0));
        setColoringBackground(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringBackground, 0));

        a.recycle();
    }

    public Fab setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        return this;
    }

    /**
     * Tints only the current drawable, so a drawable set later through setIcon is left untinted.
     * mutate keeps the tint from reaching other users of the same drawable.
     */
    public Fab setIconColor(int color) {
        if (icon.getDrawable() != null && color != 0)
            icon.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        return this;
    }

    public Fab setColoringBackground(int color) {
        icon.setColoringBackground(color);
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Coordinates are relative to this view, so values from 0 to width and 0 to height, both
        // inclusive, count as inside.
        final float x = event.getX();
        final float y = event.getY();

        // Shrinks while pressed inside the bounds, clicks when released inside them
        switch (event.getAction()) {
            // Handling DOWN and returning true below makes this view receive the rest of the
            // gesture.
            case MotionEvent.ACTION_DOWN:
                scaleSpring.setEndValue(0.8f);
                break;

            case MotionEvent.ACTION_CANCEL:
                scaleSpring.setEndValue(1.0);
                break;

            case MotionEvent.ACTION_UP:
                scaleSpring.setEndValue(1.0);

                if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight())
                    performClick();
                break;

            case MotionEvent.ACTION_MOVE:
                if (x >= 0 && y >= 0 && x <= getWidth() && y <= getHeight())
                    scaleSpring.setEndValue(0.8f);
                else
                    scaleSpring.setEndValue(1.0);
                break;

            default:
                // Other actions, such as extra pointers, are not consumed.
                return false;
        }

        return true;
    }

    public Fab hide(boolean animate) {
        if (animate) {
            // The offset equals the view height plus its bottom margin, which moves it just past
            // its resting edge. For example, a height of 56 with a margin of 16 gives 72. The
            // height is the laid-out one, or the fixed layout height before layout; the layout
            // params must be MarginLayoutParams, or the cast throws.
            translationSpring.setCurrentValue(getTranslationY()).setEndValue(
                    Math.max(getHeight(), getLayoutParams().height) + ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin);
        } else {
            // Setting the translation directly does not update the spring. The animated paths
            // reseed the spring from getTranslationY first, so they start from the real position.
            setTranslationY(Math.max(getHeight(), getLayoutParams().height) + ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin);
        }

        return this;
    }

    public Fab show(boolean animate) {
        if (animate) {
            translationSpring.setCurrentValue(getTranslationY()).setEndValue(0);
        } else {
            setTranslationY(0);
        }

        return this;
    }

}

/*
 * Animates an ARGB color by giving each of its four channels its own Rebound spring and reporting
 * the combined color as they move. The four springs share one listener, so an update on any
 * channel rebuilds the whole color from all four current values and hands it, with the spring that
 * moved, to the registered listener.
 */
package com.cydera.ui.color;

import android.graphics.Color;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;

public class ColorPicker {
    protected Spring alpha;
    protected Spring red;
    protected Spring green;
    protected Spring blue;
    protected OnColorChangedListener listener;
    protected SimpleSpringListener callback;

    public ColorPicker() {
        SpringSystem animator = SpringSystem.create();
        callback = new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring tween) {
                // With no listener set, updates are dropped; a listener set later is called from
                // the next spring update.
                if (listener != null) {
                    // Each channel value is a double and the cast truncates it, so red at 127.6 is
                    // reported as 127.
                    listener.onColorChanged(tween, Color.argb((int) alpha.getCurrentValue(), (int) red.getCurrentValue(),
                            (int) green.getCurrentValue(), (int) blue.getCurrentValue()));
                }
            }
        };
        // Clamping stops each spring at its end value, so a channel never swings past its target.
        this.alpha = animator.createSpring().setOvershootClampingEnabled(true).addListener(callback);
        this.red = animator.createSpring().setOvershootClampingEnabled(true).addListener(callback);
        this.green = animator.createSpring().setOvershootClampingEnabled(true).addListener(callback);
        this.blue = animator.createSpring().setOvershootClampingEnabled(true).addListener(callback);
    }

    public ColorPicker setColor(int color) {
        // Sets each channel directly, unlike animateToColor, which passes the channel values to
        // setEndValue.
        alpha.setCurrentValue(Color.alpha(color));
        red.setCurrentValue(Color.red(color));
        green.setCurrentValue(Color.green(color));
        blue.setCurrentValue(Color.blue(color));
        return this;
    }

    public ColorPicker animateToColor(int color) {
        // Each channel's spring sends its own update, so one animation step can report up to four
        // colors.
        alpha.setEndValue(Color.alpha(color));
        red.setEndValue(Color.red(color));
        green.setEndValue(Color.green(color));
        blue.setEndValue(Color.blue(color));
        return this;
    }

    public ColorPicker setListener(OnColorChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnColorChangedListener {
        void onColorChanged(Spring animation, int color);
    }
}

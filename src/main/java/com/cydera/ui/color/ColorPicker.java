package com.cydera.ui.color;

import android.graphics.Color;

import com.c.a.d;
import com.c.a.e;
import com.c.a.i;

/**
 * Keeps alpha, red, green and blue as four tweens and reports the combined ARGB color whenever any
 * of them updates.
 */
public class ColorPicker {
    protected e alpha;
    protected e red;
    protected e green;
    protected e blue;
    protected OnColorChangedListener listener;
    protected d callback;

    public ColorPicker() {
        i animator = i.d();
        // One callback is shared by all four channels, so it reads every channel's current value
        // on each update.
        callback = new d() {
            @Override
            public void a(e tween) {
                if (listener != null) {
                    // Each channel value is cast to int; Color.argb expects each one in 0..255.
                    listener.onColorChanged(tween, Color.argb((int) alpha.c(), (int) red.c(),
                            (int) green.c(), (int) blue.c()));
                }
            }
        };
        this.alpha = animator.b().a(true).a(callback);
        this.red = animator.b().a(true).a(callback);
        this.green = animator.b().a(true).a(callback);
        this.blue = animator.b().a(true).a(callback);
    }

    public ColorPicker setColor(int color) {
        // Sets each channel directly, unlike animateToColor, which passes the channel values to b.
        alpha.a(Color.alpha(color));
        red.a(Color.red(color));
        green.a(Color.green(color));
        blue.a(Color.blue(color));
        return this;
    }

    public ColorPicker animateToColor(int color) {
        alpha.b(Color.alpha(color));
        red.b(Color.red(color));
        green.b(Color.green(color));
        blue.b(Color.blue(color));
        return this;
    }

    public ColorPicker setListener(OnColorChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnColorChangedListener {
        /**
         * animation is the channel tween that triggered the update, not the whole color.
         */
        void onColorChanged(e animation, int color);
    }
}

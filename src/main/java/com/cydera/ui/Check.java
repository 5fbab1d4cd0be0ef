/*
 * A checkbox whose button is the check selector drawable, tinted by multiplying it with a primary
 * color that defaults to black.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.cydera.ui.util.DrawableLoader;

public class Check extends CheckBox {


    public Check(Context context) {
        this(context, null);
    }

    public Check(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Check(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This untinted drawable is replaced at once below, because the coloringPrimary lookup
        // always yields a color (black by default).
        setButtonDrawable(AppResources.Drawables.selector_check);

        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);
        setColoringPrimary(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringPrimary, Color.BLACK));
        a.recycle();
    }

    @SuppressWarnings("UnusedReturnValue")
    public Check setColoringPrimary(int primaryColor) {
        // A fresh drawable is loaded and mutated on every call. The filter therefore affects only
        // this checkbox, and a new color replaces the previous tint instead of stacking on it.
        Drawable tintDrawable = DrawableLoader.getDrawable(getResources(), AppResources.Drawables.selector_check);
        tintDrawable.mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        setButtonDrawable(tintDrawable);
        return this;
    }
}

/*
 * A bold text label on a rounded-square background resource. The background can be tinted by
 * multiplying it with a primary color, which is read from the styled attributes or set later.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;

public class Badge extends Text {

    public Badge(Context context) {
        this(context, null);
    }

    public Badge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Badge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(null, Typeface.BOLD);
        setBackgroundResource(AppResources.Drawables.shape_square_round);

        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);
        setColoringPrimary(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringPrimary, 0));
        a.recycle();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public void setColoringPrimary(int primaryColor) {
        // Zero is the attribute default and leaves the background untinted. mutate() keeps the
        // color filter on this badge's drawable, so other views that load the same resource are
        // not tinted.
        if (primaryColor != 0) {
            getBackground().mutate().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        }
    }
}

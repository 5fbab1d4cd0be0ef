/*
 * Shows an indeterminate progress spinner coloured from two styled attributes, primary and accent.
 * The constructor reads both colours once, and applyColors hands them to the
 * IndeterminateDrawables builder as the spinner's indeterminate drawable. In the layout editor,
 * the builder runs without colours and no attributes are read.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.cydera.ui.drawable.IndeterminateDrawables;

public class Progress extends ProgressBar {

    private int mAccentColor;
    private int mPrimaryColor;

    public Progress(Context context) {
        this(context, null);
    }

    public Progress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Progress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The edit-mode branch never sets the colour fields, so both stay 0 there.
        if(isInEditMode())
            setIndeterminateDrawable(new IndeterminateDrawables.Builder(context).build());
        else {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_cydera_ui, defStyleAttr, 0);
            mAccentColor = a.getColor(R.styleable.com_cydera_ui_coloringAccent, 0);
            mPrimaryColor = a.getColor(R.styleable.com_cydera_ui_coloringPrimary, 0);
            a.recycle();

            applyColors();
        }
    }

    private void applyColors() {
        int[] colors = new int[] {mPrimaryColor};

        // A resolved accent of 0 counts as absent, so the spinner gets one colour. For example,
        // primary blue with no accent gives {blue}.
        if(mAccentColor != 0)
            colors = new int[] {mPrimaryColor, mAccentColor};

        setIndeterminateDrawable(new IndeterminateDrawables.Builder(getContext()).withColors(colors).build());
    }
}

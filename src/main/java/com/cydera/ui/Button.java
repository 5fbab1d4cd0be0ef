/*
 * A clickable button built on Text: single-line, bold, all-caps and centered, with equal padding
 * on all sides. Its background drawable is regenerated from a type and two colors. The constructor
 * reads the type, the background color and the selector color from styled attributes. Each setter
 * stores its value and calls applyStyle, which builds a drawable through BackgroundDrawables and
 * installs it with BackgroundHelper.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.util.BackgroundHelper;

public class Button extends Text {

    protected int buttonType;
    protected int backgroundColoring;
    protected int selectorColoring;


    public Button(Context context) {
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setPadding(
                getResources().getDimensionPixelSize(AppResources.DimenIds.padding_m),
                getResources().getDimensionPixelSize(AppResources.DimenIds.padding_m),
                getResources().getDimensionPixelSize(AppResources.DimenIds.padding_m),
                getResources().getDimensionPixelSize(AppResources.DimenIds.padding_m)
        );
        setGravity(Gravity.CENTER);
        setEllipsize(TextUtils.TruncateAt.END);
        setSingleLine();
        setAllCaps(true);
        setTypeface(null, Typeface.BOLD);

        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);
        // Each of these three setters rebuilds the background. During construction it is therefore
        // built three times, and the first builds use colors that are still zero.
        setButtonType(a.getInteger(AppResources.StyleableIds.com_cydera_ui_buttonType, 0));
        setBackgroundColoring(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringBackground, 0));
        setColoringSelector(a.getColor(AppResources.StyleableIds.com_cydera_ui_coloringSelector, 0));
        // The extended attribute defaults to true, so the minimum button width applies unless a
        // layout sets it to false.
        if (a.getBoolean(AppResources.StyleableIds.com_cydera_ui_extended, true)) {
            setMinWidth(getResources().getDimensionPixelSize(AppResources.DimenIds.button_min_width));
        }
        a.recycle();
    }

    @SuppressWarnings("unused")
    public Button setButtonType(int type) {
        buttonType = type;
        applyStyle();
        return this;
    }

    @SuppressWarnings("unused")
    public Button setBackgroundColoring(int coloring) {
        backgroundColoring = coloring;
        applyStyle();
        return this;
    }

    @SuppressWarnings("unused")
    public Button setColoringSelector(int coloring) {
        selectorColoring = coloring;
        applyStyle();
        return this;
    }

    /**
     * A tint set through the base Text API becomes the background color of the regenerated
     * drawable.
     */
    @Override
    public Text setBackgroundTint(int tint) {
        return setBackgroundColoring(tint);
    }

    private void applyStyle() {
        // Type 0 builds a plain selector. Type 1 builds a rounded rectangle using the radius
        // dimension. Any other value leaves the current background as it is.
        switch (buttonType) {
            case 0:
                BackgroundHelper.setBackground(this, BackgroundDrawables.createSelector(backgroundColoring, selectorColoring));
                break;
            case 1:
                BackgroundHelper.setBackground(this, BackgroundDrawables.createRoundRectBackground(getResources().getDimensionPixelSize(AppResources.DimenIds.radius), backgroundColoring, selectorColoring));
                break;
        }
    }
}

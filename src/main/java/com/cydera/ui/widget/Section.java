/*
 * A header view that inflates a section layout into itself with bold text, letting XML attributes
 * set its text, text color and whether its top and bottom shadow views show; each setter returns
 * the section for chaining.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cydera.ui.AppResources.IdRes;
import com.cydera.ui.AppResources.LayoutRes;
import com.cydera.ui.AppResources.StyleableIds;
import com.cydera.ui.Text;

public class Section extends FrameLayout {
    protected Text text;
    protected View topShadow;
    protected View bottomShadow;

    public Section(Context context) {
        this(context, null);
    }

    public Section(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Views are looked up before the attributes are read because the setters write into them.
     * Missing attributes give color 0, null text and no shadow, which the setters turn into
     * keeping the layout's color and text and hiding both shadows.
     */
    public Section(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, LayoutRes.view_section, this);
        topShadow = findViewById(IdRes.shadow_top);
        bottomShadow = findViewById(IdRes.shadow_bottom);
        text = (Text) findViewById(IdRes.section_text);
        text.setTypeface(null, Typeface.BOLD);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.com_cydera_ui, defStyle, 0);
        setTextColor(typedArray.getColor(StyleableIds.com_cydera_ui_coloringPrimary, 0));
        setText(typedArray.getString(StyleableIds.com_cydera_ui_text));
        setShadowVisible(typedArray.getBoolean(StyleableIds.com_cydera_ui_shadow, false));
        typedArray.recycle();
    }

    public Section setTextColor(int color) {
        // 0 counts as not set, so the layout's color stays.
        if (color != 0) text.setTextColor(color);
        return this;
    }

    public Section setText(String text) {
        // null keeps the existing text, so a missing XML attribute leaves the layout's own text.
        if (text != null) this.text.setText(text);
        return this;
    }

    /**
     * Both shadows always change together.
     */
    public Section setShadowVisible(boolean shadowVisible) {
        topShadow.setVisibility(shadowVisible ? VISIBLE : GONE);
        bottomShadow.setVisibility(shadowVisible ? VISIBLE : GONE);
        return this;
    }
}

/*
 * Builds a horizontal settings row by inflating its layout into itself and filling the image and
 * the two texts from the XML attributes of the shared com_cydera_ui styleable; setSubtitle changes
 * the subtitle later.
 */
package com.cydera.ui.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.cydera.ui.AppResources;
import com.cydera.ui.Image;
import com.cydera.ui.Text;

/**
 * Settings row with an image, a title and a subtitle.
 */
public class SettingImage extends LinearLayout {
    protected Image image;
    protected Text title;
    protected Text subtitle;

    public SettingImage(Context context) {
        this(context, null);
    }

    public SettingImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The layout is inflated with this view as its parent, so the lookups below must come
        // after this call.
        inflate(context, AppResources.LayoutRes.view_setting_image, this);
        image = (Image) findViewById(AppResources.IdRes.image);
        title = (Text) findViewById(AppResources.IdRes.text);
        subtitle = (Text) findViewById(AppResources.IdRes.subtext);

        // Attributes missing from the XML come back as null; the TypedArray is recycled once the
        // three values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);
        image.setImageDrawable(a.getDrawable(AppResources.StyleableIds.com_cydera_ui_image));
        title.setText(a.getString(AppResources.StyleableIds.com_cydera_ui_text));
        subtitle.setText(a.getString(AppResources.StyleableIds.com_cydera_ui_subtext));
        a.recycle();
    }

    /**
     * Returns this so calls can be chained.
     */
    public SettingImage setSubtitle(String text) {
        subtitle.setText(text);
        return this;
    }
}

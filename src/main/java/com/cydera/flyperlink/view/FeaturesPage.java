/*
 * Fills itself with the view_features layout, inflated straight into this FrameLayout; the shorter
 * constructors pass null attributes and style 0 to the three-argument one.
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydera.flyperlink.R;

/**
 * The intro's second page: what the app does.
 */
public class FeaturesPage extends FrameLayout {

  public FeaturesPage(Context context) {
    this(context, null);
  }

  public FeaturesPage(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FeaturesPage(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, R.layout.view_features, this);
  }
}

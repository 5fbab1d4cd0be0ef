/*
 * Inflates a container holding an image view that is always made visible and set to a fixed mipmap
 * image, then lets callers resize the container and color the image's background through chainable
 * setters.
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydera.flyperlink.R;
import com.cydera.ui.Image;

public class SizeView extends FrameLayout {

  private View container;
  private Image icon;

  public SizeView(Context context) {
    this(context, null);
  }

  public SizeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SizeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, R.layout.view_size, this);
    container = findViewById(R.id.include);
    icon = (Image) findViewById(R.id.icon);
    icon.setVisibility(View.VISIBLE);
    icon.setImageResource(R.mipmap.ic_flyper);
  }

  /**
   * Width and height get the same pixel value, so the container stays square, for example 120 by
   * 120 for setSize(120). Re-applying the params makes the view request a new layout pass.
   */
  public SizeView setSize(int size) {
    ViewGroup.LayoutParams params = container.getLayoutParams();
    params.width = size;
    params.height = size;
    container.setLayoutParams(params);
    return this;
  }

  public SizeView setIconBackground(int iconBackground) {
    icon.setColoringBackground(iconBackground);
    return this;
  }
}

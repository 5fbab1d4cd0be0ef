/*
 * Inflates a layout with one text and one image and exposes chainable setters for them, for
 * example setTitle(resId).setIcon(resId).setIconTint(color).
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydera.flyperlink.R;
import com.cydera.ui.Image;
import com.cydera.ui.Text;

public class ModeView extends FrameLayout {

  private Text title;
  private Image icon;

  public ModeView(Context context) {
    this(context, null);
  }

  public ModeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ModeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // The child views exist only after this inflate, so the lookups below must follow it.
    inflate(context, R.layout.view_mode, this);

    title = (Text) findViewById(R.id.text);
    icon = (Image) findViewById(R.id.image);
  }

  public ModeView setTitle(int title) {
    this.title.setText(title);
    return this;
  }

  public ModeView setIcon(int icon) {
    this.icon.setImageResource(icon);
    return this;
  }

  public ModeView setIconTint(int tint) {
    this.icon.setColorFilter(tint);
    return this;
  }
}

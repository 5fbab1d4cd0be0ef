/*
 * Onboarding panel that looks up the default browser and shows a button opening that app's details
 * screen whenever clearing its defaults is needed. updateClearState runs once during construction
 * and can be called again to recompute the button, shadow and message.
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.util.Browsers;
import com.cydera.ui.Button;
import com.cydera.ui.Shadow;
import com.cydera.ui.Text;
import com.cydera.ui.util.AppDetailsOpener;

public class WelcomeView extends FrameLayout {

  private Shadow clearDefaultsShadow;
  private Text clearRequiredText;
  private Button clearButton;

  public WelcomeView(Context context) {
    this(context, null);
  }

  public WelcomeView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WelcomeView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, R.layout.view_welcome, this);

    clearButton = (Button) findViewById(R.id.clear);
    clearDefaultsShadow = (Shadow) findViewById(R.id.clear_defaults);
    clearRequiredText = (Text) findViewById(R.id.clear_required);

    updateClearState();
  }

  public void updateClearState() {
    // The result may be null; clearing is then treated as needed, and the button passes null to
    // AppDetailsOpener.
    String browser = Browsers.getDefaultBrowser(getContext());

    // The listener is replaced on each call, so it always captures the browser found by the latest
    // check.
    this.clearButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        AppDetailsOpener.openAppDetails(getContext(), browser);
      }
    });

    // Clearing counts as not needed only when the reported package is "android" or this app's own
    // package.
    boolean clearNotRequired =
      browser != null && (browser.equals("android") ||
      browser.equals(getContext().getPackageName()));

    // The button and the shadow are both shown only when clearing is needed, and the message text
    // switches to match.
    this.clearButton.setVisibility(clearNotRequired ? View.GONE : View.VISIBLE);
    this.clearDefaultsShadow.setVisibility(!clearNotRequired ? View.VISIBLE : View.GONE);
    this.clearRequiredText.setText(clearNotRequired ? R.string.intro_welcome_clear_defaults_not_required : R.string.intro_welcome_clear_defaults_required);
  }
}

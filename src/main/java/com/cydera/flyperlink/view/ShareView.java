/*
 * Inflates the share layout and gives three of its buttons click handlers that open fixed external
 * video pages through an intent built by IntentUtils. Each launch adds FLAG_ACTIVITY_NEW_TASK,
 * which the platform requires when startActivity is called from a context that is not an activity.
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.util.IntentUtils;

public class ShareView extends FrameLayout {

  public ShareView(Context context) {
    this(context, null);
  }

  public ShareView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, R.layout.view_share, this);

    findViewById(R.id.share_net)
      .setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // If no installed app can handle the intent, startActivity throws
          // ActivityNotFoundException, and nothing here catches it.
          getContext().startActivity(IntentUtils.createUrlIntent(getContext(), "https://vimeo.com/150929970").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
      });

    findViewById(R.id.share_arrow)
      .setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          getContext().startActivity(IntentUtils.createUrlIntent(getContext(), "https://www.youtube.com/watch?v=TbmgnPnUqTg").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
      });

    findViewById(R.id.share_select)
      .setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          getContext().startActivity(IntentUtils.createUrlIntent(getContext(), "https://vimeo.com/150929970").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
      });
  }
}

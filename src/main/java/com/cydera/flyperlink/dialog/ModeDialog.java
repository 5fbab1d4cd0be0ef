/*
 * Supplies a pager dialog with two ModeView pages, fullscreen and popup, each with a description
 * string and an icon, and a localized tab title for each page. The adapter's setTextColor tints
 * each ModeView's icon with the given color.
 */
package com.cydera.flyperlink.dialog;

import android.app.Activity;
import android.view.View;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.view.ModeView;
import com.cydera.ui.dialog.PagerDialog;

import java.util.ArrayList;
import java.util.List;

public class ModeDialog extends PagerDialog {

  public ModeDialog(Activity activity) {
    super(activity);
  }

  @Override
  public int getPagerHeight() {
    return getResources().getDimensionPixelSize(R.dimen.mode_pager_height);
  }

  @Override
  public TabPagerAdapter getAdapter() {
    return new TabPagerAdapter(getContext()) {

      @Override
      public List<View> createPages() {
        // Fullscreen is added first, so it is position 0 and popup is position 1; the cases in
        // getPageTitle follow this order.
        ArrayList<View> views = new ArrayList<>();

        ModeView fullscreen = new ModeView(ModeDialog.this.getContext());

        fullscreen.setTitle(R.string.settings_mode_fullscreen_description);
        fullscreen.setIcon(R.mipmap.ic_mode_fullscreen);

        views.add(fullscreen);

        ModeView popup = new ModeView(ModeDialog.this.getContext());

        popup.setTitle(R.string.settings_mode_popup_description);
        popup.setIcon(R.mipmap.ic_mode_popup);

        views.add(popup);

        return views;
      }

      @Override
      public void setTextColor(int color) {
        // Only ModeView entries are tinted; any other view in the list is skipped.
        for (View view : this.views) {
          if (view instanceof ModeView) {
            ((ModeView) view).setIconTint(color);
          }
        }
      }

      @Override
      public CharSequence getPageTitle(int position) {
        // Positions other than 0 and 1 fall back to the base adapter's title.
        switch (position) {
          case 0:
            return context.getResources().getString(R.string.settings_mode_fullscreen);
          case 1:
            return context.getResources().getString(R.string.settings_mode_popup);
        }

        return super.getPageTitle(position);
      }
    };
  }
}

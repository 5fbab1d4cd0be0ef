/*
 * Supplies a pager dialog with three SizeView pages for the small, medium and large sizes, and a
 * localized tab title for each page. Each page's size comes from a dimension resource. The
 * adapter's setTextColor sends the color to each SizeView's icon background, not to any text.
 */
package com.cydera.flyperlink.dialog;

import android.app.Activity;
import android.view.View;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.view.SizeView;
import com.cydera.ui.dialog.PagerDialog;

import java.util.ArrayList;
import java.util.List;

public class ChoiceDialog extends PagerDialog {

  public ChoiceDialog(Activity activity) {
    super(activity);
  }

  @Override
  public int getPagerHeight() {
    // getDimensionPixelSize turns the dimension resource into whole pixels, so the pager height
    // matches the screen density.
    return getResources().getDimensionPixelSize(R.dimen.size_pager_height);
  }

  @Override
  public TabPagerAdapter getAdapter() {
    return new TabPagerAdapter(getContext()) {

      @Override
      public List<View> createPages() {
        // The order pages are added sets their positions: small is 0, medium is 1, large is 2.
        // getPageTitle assumes this order, so reordering here needs the same change there.
        ArrayList<View> views = new ArrayList<>();

        SizeView small = new SizeView(ChoiceDialog.this.getContext());

        small.setSize(ChoiceDialog.this.getResources().getDimensionPixelSize(R.dimen.size_s));

        views.add(small);

        SizeView medium = new SizeView(ChoiceDialog.this.getContext());

        medium.setSize(ChoiceDialog.this.getResources().getDimensionPixelSize(R.dimen.size_m));

        views.add(medium);

        SizeView large = new SizeView(ChoiceDialog.this.getContext());

        large.setSize(ChoiceDialog.this.getResources().getDimensionPixelSize(R.dimen.size_l));

        views.add(large);

        return views;
      }

      @Override
      public void setTextColor(int color) {
        // The instanceof check skips any entry that is not a SizeView instead of failing the cast.
        for (View view : this.views) {
          if (view instanceof SizeView) {
            ((SizeView) view).setIconBackground(color);
          }
        }
      }

      @Override
      public CharSequence getPageTitle(int position) {
        // Only positions 0 to 2 get a size title; any other position falls back to the title the
        // base adapter gives.
        switch (position) {
          case 0:
            return ChoiceDialog.this.getResources().getString(R.string.settings_size_small);
          case 1:
            return ChoiceDialog.this.getResources().getString(R.string.settings_size_medium);
          case 2:
            return ChoiceDialog.this.getResources().getString(R.string.settings_size_big);
        }

        return super.getPageTitle(position);
      }
    };
  }
}

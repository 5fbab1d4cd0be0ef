/*
 * ViewPager of BrowserTab pages that reports tab selection and animates its own appearance. show
 * and hide drive one shared Rebound spring from the current alpha to 1 or 0, map the spring value
 * to alpha and to a scale between 0.5 and 1, and bracket each change with start and end callbacks.
 * Every call clears the spring's listeners first, so a hide started during a show drops the show's
 * end callback and continues from the current alpha. The adapter must be a PageAdapter, because
 * its tab list supplies both the page views and the page keys.
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.List;

public class TabPager extends ViewPager {

  private UiCallback uiCallback;
  private Spring animator;
  private TabCallback tabCallback;

  public TabPager(Context context, AttributeSet attrs) {
    super(context, attrs);

    // One spring serves both show and hide, so only one animation runs at a time.
    animator = SpringSystem.create().createSpring();

    addOnPageChangeListener(new OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // The adapter is cast to PageAdapter, so any other adapter type throws here; a null tab,
        // which getItem returns past the end of the list, is not reported.
        if (tabCallback != null && ((PageAdapter) getAdapter()).getItem(position) != null) {
          tabCallback.onTabSelected(((PageAdapter) getAdapter()).getItem(position));
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  public TabPager(Context context) {
    this(context, null);
  }

  public void show() {
    // When already visible, start and end fire back to back without animating, so callers always
    // receive the pair.
    if (getVisibility() == View.VISIBLE) {
      if (uiCallback != null) uiCallback.onShowStart();
      if (uiCallback != null) uiCallback.onShowEnd();
    } else {
      if (uiCallback != null) uiCallback.onShowStart();
      setVisibility(View.VISIBLE);

      // Overshoot is allowed with tension 256 and friction 24, so the value can pass 1 briefly and
      // scale the view a little above full size. At a spring value of 0.4, alpha is 0.4 and scale
      // is 0.4 * 0.5 + 0.5 = 0.7.
      animator
        .removeAllListeners()
        .setOvershootClampingEnabled(false)
        .setSpringConfig(new SpringConfig(256.0, 24.0))
        .addListener(new SimpleSpringListener() {
          @Override
          public void onSpringUpdate(Spring spring) {
            float alpha = (float) spring.getCurrentValue();
            float scale = (float) (spring.getCurrentValue() * 0.5 + 0.5);
            TabPager.this.setAlpha(alpha);
            TabPager.this.setScaleX(scale);
            TabPager.this.setScaleY(scale);
          }

          @Override
          public void onSpringAtRest(Spring spring) {
            if (uiCallback != null) uiCallback.onShowEnd();
          }
        })
        .setCurrentValue(getAlpha()).setEndValue(1.0);
    }
  }

  public void hide() {
    if (getVisibility() == View.GONE) {
      if (uiCallback != null) uiCallback.onHideStart();
      if (uiCallback != null) uiCallback.onHideEnd();
    } else {
      if (uiCallback != null) uiCallback.onHideStart();

      // Clamped overshoot stops the softer spring (128, 16) once it reaches 0, so alpha never goes
      // negative. GONE is set only at rest, so the pager keeps its layout space until the
      // animation ends.
      animator.removeAllListeners()
        .setOvershootClampingEnabled(true)
        .setSpringConfig(new SpringConfig(128.0, 16.0))
        .addListener(new SimpleSpringListener() {
          @Override
          public void onSpringUpdate(Spring spring) {
            float alpha = (float) spring.getCurrentValue();
            float scale = (float) (spring.getCurrentValue() * 0.5 + 0.5);
            TabPager.this.setAlpha(alpha);
            TabPager.this.setScaleX(scale);
            TabPager.this.setScaleY(scale);
          }

          @Override
          public void onSpringAtRest(Spring spring) {
            TabPager.this.setVisibility(View.GONE);
            if (uiCallback != null) uiCallback.onHideEnd();
          }
        })
        .setCurrentValue(getAlpha()).setEndValue(0.0);
    }
  }

  /**
   * notifyDataSetChanged makes ViewPager ask getItemPosition for each page, and that call drops
   * tabs no longer in the list.
   */
  public void refresh() {
    if (getAdapter() != null) {
      getAdapter().notifyDataSetChanged();
    }
  }

  public void setTabCallback(TabCallback tabCallback) {
    this.tabCallback = tabCallback;
  }

  public void setUiCallback(UiCallback uiCallback) {
    this.uiCallback = uiCallback;
  }

  public static abstract class PageAdapter extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // The tab view itself is added and returned as the page key, which is why isViewFromObject
      // compares by identity.
      container.addView(getPages().get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return getPages().get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((BrowserTab) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public int getCount() {
      return getPages().size();
    }

    @Override
    public int getItemPosition(Object object) {
      BrowserTab current = (BrowserTab) object;
      // A tab still in the list reports its current index, so a moved tab keeps its view; a
      // removed tab gets POSITION_NONE and is destroyed.
      return getPages().contains(current) ? getPages().indexOf(current) : POSITION_NONE;
    }

    public BrowserTab getItem(int position) {
      // Positions at or past the end return null instead of throwing.
      return position >= getPages().size() ? null : getPages().get(position);
    }

    /**
     * Every adapter method reads this list fresh, so it must already match the current tabs before
     * refresh is called.
     */
    public abstract List<BrowserTab> getPages();
  }

  public interface UiCallback {
    void onShowStart();
    void onShowEnd();
    void onHideStart();
    void onHideEnd();
  }

  public interface TabCallback {
    void onTabSelected(BrowserTab browserTab);
  }
}

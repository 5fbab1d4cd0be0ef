package com.cydera.flyperlink.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TabPager extends ViewPager {

  private UiCallback uiCallback;
  private com.c.a.e animator;
  private TabCallback tabCallback;

  public TabPager(Context context, AttributeSet set) {
    super(context, set);

    animator = com.c.a.i.d().b();

    a(new f() {
      @Override
      public void a(int position, float v, int index) {

      }

      @Override
      public void b(int position) {
        if (tabCallback != null && ((PageAdapter) getAdapter()).getItem(position) != null) {
          tabCallback.onTabSelected(((PageAdapter) getAdapter()).getItem(position));
        }
      }

      @Override
      public void a(int state) {

      }
    });
  }

  public TabPager(Context context) {
    super(context);
  }

  public void show() {
    if (getVisibility() == View.VISIBLE) {
      if (uiCallback != null) uiCallback.onShowStart();
      if (uiCallback != null) uiCallback.onShowEnd();
    } else {
      if (uiCallback != null) uiCallback.onShowStart();
      setVisibility(View.VISIBLE);

      animator
        .i()
        .a(false)
        .a(new com.c.a.f(256.0, 24.0))
        .a(new com.c.a.d() {
          @Override
          public void a(com.c.a.e spring) {
            float alpha = (float) spring.c();
            float scale = (float) (spring.c() * 0.5 + 0.5);
            TabPager.this.setAlpha(alpha);
            TabPager.this.setScaleX(scale);
            TabPager.this.setScaleY(scale);
          }

          @Override
          public void b(com.c.a.e spring) {
            if (uiCallback != null) uiCallback.onShowEnd();
          }
        })
        .a(getAlpha()).b(1.0);
    }
  }

  public void hide() {
    if (getVisibility() == View.GONE) {
      if (uiCallback != null) uiCallback.onHideStart();
      if (uiCallback != null) uiCallback.onHideEnd();
    } else {
      if (uiCallback != null) uiCallback.onHideStart();

      animator.i()
        .a(true)
        .a(new com.c.a.f(128.0, 16.0))
        .a(new com.c.a.d() {
          @Override
          public void a(com.c.a.e spring) {
            float alpha = (float) spring.c();
            float scale = (float) (spring.c() * 0.5 + 0.5);
            TabPager.this.setAlpha(alpha);
            TabPager.this.setScaleX(scale);
            TabPager.this.setScaleY(scale);
          }

          @Override
          public void b(com.c.a.e spring) {
            TabPager.this.setVisibility(View.GONE);
            if (uiCallback != null) uiCallback.onHideEnd();
          }
        })
        .a(getAlpha()).b(0.0);
    }
  }

  public void refresh() {
    if (getAdapter() != null) {
      getAdapter().c();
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
      container.addView(getPages().get(position), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      return getPages().get(position);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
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
      return getPages().contains(current) ? getPages().indexOf(current) : POSITION_NONE;
    }

    public BrowserTab getItem(int position) {
      return position >= getPages().size() ? null : getPages().get(position);
    }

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

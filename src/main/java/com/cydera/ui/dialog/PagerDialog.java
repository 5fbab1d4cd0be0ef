/*
 * Abstract dialog showing a tab strip over a ViewPager, plus a title, an action button and a
 * dismiss button; only Activity hosting is offered. Subclasses supply the pages through getAdapter
 * and a fixed pager height through getPagerHeight. Both are called from setUp inside the base
 * constructor, so they must not depend on fields set in the subclass's own constructor. The action
 * button reports the current page index and the dismiss button reports onDismiss, each after the
 * dialog closes.
 */
package com.cydera.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.cydera.ui.AppResources;
import com.cydera.ui.Button;
import com.cydera.ui.Text;
import com.cydera.ui.widget.Tabs;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerDialog extends BaseDialog {
    protected Text title;

    protected Button action;
    protected Button dismiss;

    protected Tabs tabs;

    protected PagerListener listener;
    protected ViewPager pager;
    protected TabPagerAdapter adapter;
    protected PageChangeListener pageListener;

    public PagerDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void setUp() {
        super.setUp();

        inflateLayout(AppResources.LayoutRes.dialog_pager);

        title = (Text) findViewById(AppResources.IdRes.text);

        action = (Button) findViewById(AppResources.IdRes.action);
        dismiss = (Button) findViewById(AppResources.IdRes.dismiss);

        tabs = (Tabs) findViewById(AppResources.IdRes.tabs);
        pager = (ViewPager) findViewById(AppResources.IdRes.pager);

        title.setTypeface(null, Typeface.BOLD);

        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onAction(pager.getCurrentItem());
                }
            }
        });

        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        // The adapter is kept in a field so setTextColor can forward the colour to the pages
        // later.
        adapter = getAdapter();
        pager.setAdapter(adapter);
        // Sets the height in place on the layout params the pager received from the inflated
        // layout; the change takes effect at the next layout pass.
        pager.getLayoutParams().height = getPagerHeight();
        // Only onPageSelected acts, passing its index with this dialog to pageListener. No-op when
        // pageListener is null.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pageListener != null) {
                    pageListener.onPageSelected(PagerDialog.this, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Binds the tab strip once the pager already has its adapter and page listener.
        tabs.setDistributeEvenly(true);
        tabs.setViewPager(pager);
    }

    public PagerDialog setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(VISIBLE);

        return this;
    }

    public PagerDialog setActionText(int resId) {
        action.setText(resId);

        return this;
    }

    public PagerDialog setDismissText(int resId) {
        dismiss.setText(resId);

        return this;
    }

    /**
     * The base adapter's setTextColor does nothing, so page content is recoloured only if a
     * subclass overrides it.
     */
    public PagerDialog setTextColor(int color) {
        action.setTextColor(color);
        dismiss.setTextColor(color);
        adapter.setTextColor(color);
        tabs.setIndicatorColor(color);

        return this;
    }

    public PagerDialog setListener(PagerListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * ViewPager clamps an index outside 0..count-1 to the nearest page.
     */
    public PagerDialog setCurrentPage(int index) {
        pager.setCurrentItem(index);

        return this;
    }

    public abstract TabPagerAdapter getAdapter();

    public abstract int getPagerHeight();

    /**
     * Holds every page view for the adapter's lifetime; pages are built once, in the constructor.
     */
    public abstract static class TabPagerAdapter extends PagerAdapter {
        protected Context context;
        protected List<View> views = new ArrayList<>();

        /**
         * createPages is called from this constructor, before a subclass's constructor body or
         * field initialisers run, so it can use only what it builds itself. Its result replaces
         * the initial empty list; a null result makes getCount throw.
         */
        public TabPagerAdapter(Context context) {
            this.context = context;
            this.views = createPages();
        }

        public abstract List<View> createPages();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // The same view instance is returned every time, so
            // isViewFromObject can compare by identity.
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in views, so instantiateItem can add
            // the same instance back later.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Does nothing here; subclasses override it to recolour their pages.
         */
        public void setTextColor(int color) {

        }
    }

    public interface PagerListener {
        void onDismiss();

        void onAction(int position);
    }

    public interface PageChangeListener {
        void onPageSelected(PagerDialog dialog, int position);
    }
}

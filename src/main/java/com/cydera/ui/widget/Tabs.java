/*
 * A horizontally scrolling row of tabs tied to a ViewPager: one tab per adapter page, built as an
 * icon, a TabTitleAdapter title or the page title, inside an IndicatorStrip that draws a moving
 * underline and a bottom border. setViewPager() hooks a single PageChangeRelay onto the pager; the
 * relay moves the underline and scroll position as pages scroll, marks the selected tab and then
 * forwards each event to the listener from setOnPageChangeListener(). Clicks go the other way,
 * through TabClickListener to viewPager.setCurrentItem(). Setters whose values tabs copy at build
 * time rebuild the tabs.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cydera.ui.AppResources.ColorRes;
import com.cydera.ui.AppResources.DimenIds;
import com.cydera.ui.AppResources.StyleableIds;
import com.cydera.ui.Image;
import com.cydera.ui.Text;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.util.BackgroundHelper;
import com.cydera.ui.util.ColorUtil;

public class Tabs extends HorizontalScrollView {
    /**
     * Null until setViewPager(); populateTabs() does nothing while it or its adapter is null.
     */
    protected ViewPager viewPager;
    protected int textColor;
    protected int tabBackground;
    protected int selectedColor;
    protected int unselectedColor;
    protected int indicatorColor;
    /**
     * Pixels left visible before the selected tab when scrolling to it, as used in scrollToTab().
     */
    protected int offset;
    /**
     * Read only in populateTabs(), so set it before setViewPager() or it takes effect on the next
     * rebuild.
     */
    protected boolean distributeEvenly;
    /**
     * Outside listener; the relay calls it after updating the tabs.
     */
    protected OnPageChangeListener pageChangeListener;
    protected IndicatorStrip strip;
    /**
     * Content descriptions keyed by tab index, applied only when tabs are built.
     */
    protected SparseArray<String> tabDescriptions = new SparseArray<>();
    /**
     * One relay per Tabs instance, so setViewPager() can remove it from an earlier pager by
     * identity.
     */
    private PageChangeRelay relay = new PageChangeRelay();

    public Tabs(Context context) {
        this(context, null);
    }

    public Tabs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setFillViewport(true) stretches the strip to at least this view's width, which the
     * distributeEvenly weights need. The strip is created before the attributes are read because
     * several setters write into it, and their populateTabs() calls return at once since no pager
     * is set yet.
     */
    public Tabs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new IndicatorStrip(context);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableIds.com_cydera_ui, defStyle, 0);
        setTextColor(typedArray.getColor(StyleableIds.com_cydera_ui_coloringText, ColorUtil.getColor(getResources(), ColorRes.text_primary_light)));
        setTabBackground(typedArray.getColor(StyleableIds.com_cydera_ui_coloringPrimary, 0));
        setSelectedColor(typedArray.getColor(StyleableIds.com_cydera_ui_coloringSelected, Color.WHITE));
        setUnselectedColor(typedArray.getColor(StyleableIds.com_cydera_ui_coloringUnselected, Color.WHITE));
        setIndicatorColor(typedArray.getColor(StyleableIds.com_cydera_ui_coloringAccent, Color.BLACK));
        setOffset(typedArray.getDimensionPixelSize(StyleableIds.com_cydera_ui_offset, context.getResources().getDimensionPixelSize(DimenIds.tabs_offset)));
        setIndicatorSize(typedArray.getDimensionPixelSize(StyleableIds.com_cydera_ui_indicatorSize, context.getResources().getDimensionPixelSize(DimenIds.tabs_indicator_size)));
        setBorderSize(typedArray.getDimensionPixelSize(StyleableIds.com_cydera_ui_borderSize, context.getResources().getDimensionPixelSize(DimenIds.tabs_border_size)));
        typedArray.recycle();
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public Tabs setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    /**
     * Text tabs copy the color when built, so the tabs are rebuilt.
     */
    public Tabs setTextColor(int color) {
        this.textColor = color;
        populateTabs();
        return this;
    }

    /**
     * Colors the whole scroll view behind the tabs; the default 0 gives a transparent background.
     */
    public Tabs setTabBackground(int color) {
        this.tabBackground = color;
        setBackgroundColor(this.tabBackground);
        return this;
    }

    /**
     * No rebuild is needed: icon tabs read selectedColor and unselectedColor each time their
     * selection changes, and text tabs never use them.
     */
    public Tabs setSelectedColor(int color) {
        this.selectedColor = color;
        return this;
    }

    public Tabs setUnselectedColor(int color) {
        this.unselectedColor = color;
        return this;
    }

    /**
     * Rebuilds because each tab's selector background is made with this color, not only the
     * underline paint.
     */
    public Tabs setIndicatorColor(int color) {
        this.indicatorColor = color;
        strip.setIndicatorColor(indicatorColor);
        populateTabs();

        return this;
    }

    public Tabs setIndicatorSize(int size) {
        strip.setIndicatorSize(size);
        return this;
    }

    public Tabs setBorderSize(int size) {
        strip.setBorderSize(size);
        return this;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // The one relay leaves the earlier pager, so only the current pager drives the strip.
        if (viewPager != null) viewPager.removeOnPageChangeListener(relay);
        this.viewPager = pager;
        // Old tabs go even for a null pager, leaving an empty strip.
        strip.removeAllViews();
        if (pager != null) {
            pager.addOnPageChangeListener(relay);
            populateTabs();
        }
    }

    /**
     * Rebuilds every tab from the adapter; the tab count follows getCount() only as of this call,
     * and the underline is reset to the current page.
     */
    protected void populateTabs() {
        if (viewPager == null || viewPager.getAdapter() == null) return;
        strip.removeAllViews();

        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            final View tab;

            // TabIconAdapter extends TabTitleAdapter, so it must be tested first or icon adapters
            // would get title tabs.
            if (viewPager.getAdapter() instanceof TabIconAdapter) {
                TabIconAdapter adapter = (TabIconAdapter) viewPager.getAdapter();

                // Anonymous Image whose setSelected also dims unselected icons to 0.64 alpha and
                // passes selectedColor or unselectedColor, read at call time, to
                // setColoringPrimary.
                tab = new Image(getContext()) {
                    @Override
                    public void setSelected(boolean selected) {
                        super.setSelected(selected);
                        setAlpha(selected ? 1f : 0.64f);
                        setColoringPrimary(selected ? selectedColor : unselectedColor);
                    }
                };

                ((Image) tab).setImageDrawable(adapter.getTabIcon(getContext(), i));
            } else if (viewPager.getAdapter() instanceof TabTitleAdapter) {
                TabTitleAdapter adapter = (TabTitleAdapter) viewPager.getAdapter();

                tab = new Text(getContext());
                ((Text) tab).setGravity(Gravity.CENTER);
                ((Text) tab).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(DimenIds.text_secondary));
                ((Text) tab).setTextColor(textColor);
                ((Text) tab).setTypeface(null, Typeface.BOLD);
                ((Text) tab).setAllCaps(true);
                ((Text) tab).setText(adapter.getTabTitle(getContext(), i));
            } else {
                // Plain adapters fall back to getPageTitle(i) with the same text styling as title
                // tabs.
                PagerAdapter adapter = viewPager.getAdapter();

                tab = new Text(getContext());
                ((Text) tab).setGravity(Gravity.CENTER);
                ((Text) tab).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(DimenIds.text_secondary));
                ((Text) tab).setTextColor(textColor);
                ((Text) tab).setTypeface(null, Typeface.BOLD);
                ((Text) tab).setAllCaps(true);
                ((Text) tab).setText(adapter.getPageTitle(i));
            }

            tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            BackgroundHelper.setBackground(tab, BackgroundDrawables.createSelector(Color.TRANSPARENT, indicatorColor));
            // Portrait uses padding_l on all four sides, other orientations padding_m; the value
            // is fixed until the next rebuild.
            int padding = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
                    tab.getResources().getDimensionPixelSize(DimenIds.padding_l) :
                    tab.getResources().getDimensionPixelSize(DimenIds.padding_m);
            tab.setPadding(padding, padding, padding, padding);
            // A new listener per tab; the index is found by the tab's position in the strip when
            // it is clicked.
            tab.setOnClickListener(new TabClickListener());

            // Width 0 with weight 1 gives each tab an equal share of the strip, e.g. three tabs in
            // a 900 px strip get 300 px each. The cast holds because the params were set as
            // LinearLayout.LayoutParams above.
            if (distributeEvenly) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
            }

            // Tabs without an entry keep no content description.
            String contentDescription = tabDescriptions.get(i, null);
            if (contentDescription != null) tab.setContentDescription(contentDescription);

            strip.addView(tab);
            // Only the tab at the pager's current item starts selected; for icon tabs this also
            // applies the full or dimmed look.
            tab.setSelected(i == viewPager.getCurrentItem());
        }
        // The indicator starts again at the current page, which the new tabs always hold.
        strip.setScrollPosition(viewPager.getCurrentItem(), 0f);
    }

    /**
     * Scrolls the current tab into place once attached, e.g. when the pager was set before the
     * view was on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) scrollToTab(viewPager.getCurrentItem(), 0);
    }

    /**
     * positionOffset here is in pixels, not the pager's fraction. The view scrolls so the tab's
     * left edge plus that shift sits offset pixels in from the left; only the first tab at rest
     * skips the offset. Example: tab 2 with left 300, shift 0 and offset 50 gives scrollTo(250),
     * while tab 0 at rest scrolls to its own left.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = strip.getChildCount();
        // Indexes outside the current tabs, such as a page the strip was not rebuilt for, are
        // ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) return;
        View selectedChild = strip.getChildAt(tabIndex);

        if (selectedChild != null) {
            int extraOffset = tabIndex > 0 || positionOffset > 0 ? offset : 0;
            scrollTo(selectedChild.getLeft() + positionOffset - extraOffset, 0);
        }
    }

    /**
     * Lays the tab views out in a row and draws an underline under the selected position, sliding
     * toward the next tab by the scroll fraction, plus a border along the bottom.
     */
    public static class IndicatorStrip extends LinearLayout {
        protected Paint indicatorPaint;
        protected Paint borderPaint;
        protected int indicatorSize;
        protected int borderSize;
        protected int position;
        protected float positionOffset;

        public IndicatorStrip(Context context) {
            this(context, null);
        }

        public IndicatorStrip(Context context, AttributeSet attrs) {
            super(context, attrs);
            // ViewGroups skip onDraw by default; this turns it back on so the underline and border
            // get drawn.
            setWillNotDraw(false);
            borderPaint = new Paint();
            indicatorPaint = new Paint();
        }

        public IndicatorStrip setIndicatorSize(int size) {
            this.indicatorSize = size;
            invalidate();
            return this;
        }

        public IndicatorStrip setBorderSize(int size) {
            this.borderSize = size;
            invalidate();
            return this;
        }

        public IndicatorStrip setIndicatorColor(int color) {
            this.indicatorPaint.setColor(color);
            invalidate();
            return this;
        }

        /**
         * position is a page index and offset its fraction from 0 to 1 toward the next page; the
         * invalidate triggers the redraw.
         */
        public void setScrollPosition(int position, float offset) {
            this.position = position;
            this.positionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // indicator line below the current selection
            final int height = getHeight();
            if (getChildCount() > 0) {
                View selectedChild = getChildAt(position);
                int left = selectedChild.getLeft();
                int right = selectedChild.getRight();

                // Mid-scroll, both edges blend linearly with the next tab's edges: left 0, next
                // left 200 and offset 0.25 give 0.75 * 0 + 0.25 * 200 = 50. The last tab has no
                // next tab, so it stays put.
                if (positionOffset > 0f && position < getChildCount() - 1) {
                    View nextChild = getChildAt(position + 1);
                    float nextLeft = positionOffset * nextChild.getLeft();
                    left = (int) ((1.0f - positionOffset) * left + nextLeft);

                    float nextRight = positionOffset * nextChild.getRight();
                    right = (int) ((1.0f - positionOffset) * right + nextRight);
                }

                // The underline is indicatorSize pixels tall and ends at the strip's bottom edge.
                canvas.drawRect(left, height - indicatorSize, right, height, indicatorPaint);
            }

            // border line along the entire bottom edge
            canvas.drawRect(0, height - borderSize, getWidth(), height, borderPaint);
        }
    }

    /**
     * Maps a clicked tab to its index by identity in the strip and selects that page; the pager
     * then reports the change through the relay, which updates the tabs.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < strip.getChildCount(); i++) {
                if (v == strip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * Registered on the pager by setViewPager(); it updates this view first and forwards every
     * event to pageChangeListener afterwards.
     */
    private class PageChangeRelay implements OnPageChangeListener {
        /**
         * Last state reported by the pager; onPageSelected uses it to tell idle selections from
         * ones a scroll is already animating.
         */
        protected int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabCount = strip.getChildCount();
            // Ignores positions without a tab, e.g. while the adapter and the tabs differ in size.
            if (tabCount == 0 || position < 0 || position >= tabCount) return;
            strip.setScrollPosition(position, positionOffset);

            View selectedTab = strip.getChildAt(position);
            // The fraction becomes pixels of the current tab's width: a 200 px tab at 0.5 gives
            // 100, so the scroll follows the swipe.
            int extraOffset = selectedTab != null ? (int) (selectedTab.getWidth() * positionOffset) : 0;
            scrollToTab(position, extraOffset);
            if (pageChangeListener != null) pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the underline and scroll,
            // so snapping here would make them jump; only a selection made while idle moves them
            // directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                strip.setScrollPosition(position, 0f);
                scrollToTab(position, 0);
            }

            // Exactly one tab, the new page's, ends up selected.
            for (int i = 0; i < strip.getChildCount(); i++) {
                strip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Lets a pager adapter give tab titles with a Context instead of through getPageTitle().
     */
    public interface TabTitleAdapter {
        String getTabTitle(Context context, int position);
    }

    /**
     * Adapters with icons get Image tabs; the inherited title method is not used by populateTabs
     * for them.
     */
    public interface TabIconAdapter extends TabTitleAdapter {
        Drawable getTabIcon(Context context, int position);
    }
}

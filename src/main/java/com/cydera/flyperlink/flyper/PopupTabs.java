/*
 * Popup window that holds a set of BrowserTab pages. A TabManager strip and a TabPager both read
 * the same synchronized tabs list through their adapters, so every add or removal is followed by
 * updateTabs or updateTabsAfterRemoval to refresh them. URLs arrive as TextParcel objects in
 * onRestoreState, which either switches to an open tab with that URL or builds a new tab
 * configured from five saved preference sets. Tab events are forwarded to the anchor when it is a
 * HeadTab, keeping its title, icon, progress, colours and badge count in step with the current
 * page. When the last tab is removed, the window asks TabService to close it.
 */
package com.cydera.flyperlink.flyper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.cydera.bubble.OverlayWindow;
import com.cydera.bubble.SnapBubble;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.flyper.convert.StyleConverter;
import com.cydera.flyperlink.flyper.service.TabService;
import com.cydera.flyperlink.parcel.TextParcel;
import com.cydera.flyperlink.preferences.HistoryPreferences;
import com.cydera.flyperlink.preferences.IntegrationPreferences;
import com.cydera.flyperlink.preferences.PopupPreferences;
import com.cydera.flyperlink.preferences.RedirectPreferences;
import com.cydera.flyperlink.preferences.WebPreferences;
import com.cydera.flyperlink.util.UrlUtils;
import com.cydera.flyperlink.view.BrowserTab;
import com.cydera.flyperlink.view.TabManager;
import com.cydera.flyperlink.view.TabPager;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.theme.ThemeSettings;
import com.cydera.ui.widget.ActionNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PopupTabs extends SnapBubble {

    /**
     * Each of the five holders below is read once in onInit. Their onValueChanged listeners are
     * empty, so later edits do not reach an open window through them.
     */
    protected JsonPreference<WebPreferences> webPreferenceHolder;
    protected WebPreferences webPreferences;

    protected JsonPreference<PopupPreferences> popupPreferenceHolder;
    protected PopupPreferences popupPreferences;

    protected JsonPreference<HistoryPreferences> historyHolder;
    protected HistoryPreferences historyPreferences;

    protected JsonPreference<RedirectPreferences> redirectHolder;
    protected RedirectPreferences redirectPreferences;

    protected JsonPreference<IntegrationPreferences> integrationHolder;
    protected IntegrationPreferences integrationPreferences;

    protected TabManager tabManager;
    protected TabPager tabPager;
    /**
     * Single list behind both the TabManager and TabPager adapters. The pager's current item is an
     * index into it (see getCurrentTab).
     */
    protected List<BrowserTab> tabs;

    protected PopupTabs(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();

        inflate(R.layout.flyper_tab_popup);

        webPreferenceHolder = new JsonPreference<WebPreferences>(getContext(), WebPreferences.class, ".WebPreferences", "v1") {
            @Override
            public void onValueChanged(WebPreferences preferences) {
            }
        };

        webPreferences = webPreferenceHolder.loadOrDefault(WebPreferences.getDefault(getContext()));

        popupPreferenceHolder = new JsonPreference<PopupPreferences>(getContext(), PopupPreferences.class, ".PopupPreferences", "v1") {
            @Override
            public void onValueChanged(PopupPreferences preferences) {
            }
        };

        popupPreferences = popupPreferenceHolder.loadOrDefault(PopupPreferences.getDefault(getContext()));

        historyHolder = new JsonPreference<HistoryPreferences>(getContext(), HistoryPreferences.class, ".HistoryPreferences", "v1") {
            @Override
            public void onValueChanged(HistoryPreferences preferences) {
            }
        };

        historyPreferences = historyHolder.loadOrDefault(HistoryPreferences.getDefault(getContext()));

        redirectHolder = new JsonPreference<RedirectPreferences>(getContext(), RedirectPreferences.class, ".RedirectPreferences", "v1") {
            @Override
            public void onValueChanged(RedirectPreferences preferences) {
            }
        };

        redirectPreferences = redirectHolder.loadOrDefault(RedirectPreferences.getDefault(getContext()));

        integrationHolder = new JsonPreference<IntegrationPreferences>(getContext(), IntegrationPreferences.class, ".IntegrationPreferences", "v1") {
            @Override
            public void onValueChanged(IntegrationPreferences preferences) {
            }
        };

        integrationPreferences = integrationHolder.loadOrDefault(IntegrationPreferences.getDefault(getContext()));

        // Collections.synchronizedList synchronizes single calls such as add, remove and indexOf
        // on this list.
        tabs = Collections.synchronizedList(new ArrayList<BrowserTab>());

        tabManager = (TabManager) findView(R.id.manager);
        tabManager.setAdapter(new TabManager.TabAdapter() {
            @Override
            public List<BrowserTab> getTabs() {
                return tabs;
            }
        });

        tabManager.setCallback(new TabManager.TabManagerListener() {
            @Override
            public void onAddTab() {
                // A new tab is requested by sending a TextParcel with a start page to this
                // window's id through TabService, rather than by building a tab here.
                TabService.sendData(getContext(), TabService.class, getWindowId(), new TextParcel().setText("https://www.google.com"));
            }

            @Override
            public void onTabSelected(TabManager tabManager, BrowserTab tab) {
                // Shows the pager at the selected tab's position in the shared list.
                tabPager.setCurrentItem(tabs.indexOf(tab));
                tabPager.show();
            }

            @Override
            public void onTabSwiped(TabManager tabManager, BrowserTab tab, int index) {
                // Destroys the swiped tab before it leaves the list. index is the position the
                // manager reports, so updateTabsAfterRemoval can notify the manager of just that
                // row.
                tab.destroy();
                tabs.remove(tab);

                updateTabsAfterRemoval(index);
            }

            @Override
            public void onClose() {
                hide();
            }
        });

        // The tab strip is visible only when the tabs preference is on.
        tabManager.setVisibility(webPreferences.isTabs() ? View.VISIBLE : View.GONE);

        tabPager = (TabPager) findView(R.id.pager);
        tabPager.setAdapter(new TabPager.PageAdapter() {
            @Override
            public List<BrowserTab> getPages() {
                return tabs;
            }
        });

        tabPager.setUiCallback(new TabPager.UiCallback() {
            @Override
            public void onShowStart() {
            }

            @Override
            public void onShowEnd() {
                // The pager's show and hide animations fade every tab in and out. After hiding
                // ends, updateTabs refreshes both views.
                for (BrowserTab tab : tabs) {
                    tab.fadeIn();
                }
            }

            @Override
            public void onHideStart() {
                for (BrowserTab tab : tabs) {
                    tab.fadeOut();
                }
            }

            @Override
            public void onHideEnd() {
                updateTabs();
            }
        });

        tabPager.setTabCallback(new TabPager.TabCallback() {
            @Override
            public void onTabSelected(BrowserTab currentTab) {
                // Copies the newly selected tab onto the head: its style from the tab's coloring,
                // the load percentage, and a letter tile titled from the URL. The page title, when
                // present, replaces the URL-based title.
                if (anchor != null && anchor instanceof HeadTab) {
                    anchor.setStyle(StyleConverter.toStyle(getCurrentTab().getColoring()));

                    ((HeadTab) anchor).setPercent(getCurrentTab().getProgress());

                    if (anchor.getPrimaryView() != null) {
                        anchor.getPrimaryView().setStyle(StyleConverter.toStyle(getCurrentTab().getColoring()));
                    }

                    if (anchor.getSecondaryView() != null) {
                        anchor.getSecondaryView().setStyle(StyleConverter.toStyle(getCurrentTab().getColoring()));
                    }

                    ((HeadTab) anchor).setIconVisibility(View.GONE);
                    ((HeadTab) anchor).setLetterVisibility(View.VISIBLE);

                    ((HeadTab) anchor).setTitle(UrlUtils.titleFromUrl(getCurrentTab().getUrl()));

                    if (getCurrentTab().getTitle() != null) {
                        ((HeadTab) anchor).setTitle(getCurrentTab().getTitle());
                    }

                    // A favicon replaces the letter only when it is at least 64 by 64. For
                    // example, a 32 by 32 icon keeps the letter tile, while a 96 by 96 icon is
                    // shown.
                    if (getCurrentTab().getIcon() != null && getCurrentTab().getIcon().getWidth() >= 64 && getCurrentTab().getIcon().getHeight() >= 64) {
                        ((HeadTab) anchor).setIconVisibility(View.VISIBLE);
                        ((HeadTab) anchor).setIcon(getCurrentTab().getIcon());
                    }
                }
            }
        });
    }

    @Override
    public void onRestoreState(Parcelable parcelable) {
        // Only a non-null URL in a TextParcel sent to a window that is not destroyed is acted on.
        // Anything else is ignored.
        if (destroyed || !(parcelable instanceof TextParcel)) {
            return;
        }

        TextParcel textParcel = (TextParcel) parcelable;
        if (textParcel.getText() == null) {
            return;
        }

        // Switch to an already open tab with the same URL instead of opening a new one
        for (BrowserTab tab : tabs) {
            if (tab.getUrl() != null && tab.getUrl().equals(textParcel.getText())) {
                tabPager.setCurrentItem(tabs.indexOf(tab));
                tabPager.show();

                return;
            }
        }

        // Every new tab takes its settings from the preferences loaded in onInit. A toolbar value
        // of 0 gives navbar position 0, and any other value gives 1 (2 maps to 1).
        BrowserTab tab = new BrowserTab(getThemedContext())
                .setPinVisible(true)
                .setSystemOverlay(useOverlayType)
                .setHistoryEnabled(historyPreferences.isEnabled())
                .setCustomActionEnabled(webPreferences.isTabs())
                .setAdblockEnabled(webPreferences.isAdblock())
                .setActive(webPreferences.isInterrupt())
                .setNavbarFixed(webPreferences.isToolbarPinned())
                .setNavbarPosition(webPreferences.getToolbar() == 0 ? 0 : 1)
                .setJavascriptEnabled(webPreferences.isJavascript())
                .setBackupPackage(redirectPreferences.getBackupPackage())
                .setRedirects(redirectPreferences.getRedirects())
                .setIntegrations(integrationPreferences.getIntegrations())
                .setEventListener(new BrowserTab.TabEventListener() {
                    @Override
                    public void onUrlChanged(final BrowserTab tab, String url) {
                        // Each tab event refreshes both views first. It then updates the head only
                        // if the event came from the tab currently shown.
                        updateTabs();

                        if (getCurrentTab() == tab && anchor != null && anchor instanceof HeadTab) {
                            ((HeadTab) anchor).setIconVisibility(View.GONE);
                            ((HeadTab) anchor).setLetterVisibility(View.VISIBLE);

                            ((HeadTab) anchor).setTitle(UrlUtils.titleFromUrl(url));
                        }
                    }

                    @Override
                    public void onUrlLoading(final BrowserTab tab, String url) {
                    }

                    @Override
                    public void onTitleChanged(final BrowserTab tab, String title) {
                        updateTabs();

                        if (getCurrentTab() == tab && anchor != null && anchor instanceof HeadTab) {
                            ((HeadTab) anchor).setIconVisibility(View.GONE);
                            ((HeadTab) anchor).setLetterVisibility(View.VISIBLE);

                            ((HeadTab) anchor).setTitle(title);
                        }
                    }

                    @Override
                    public void onFaviconChanged(final BrowserTab tab, Bitmap icon) {
                        updateTabs();

                        // A favicon from the current tab replaces the letter tile with no size
                        // check, unlike the 64-pixel rule in onTabSelected.
                        if (getCurrentTab() == tab && anchor != null && anchor instanceof HeadTab) {
                            ((HeadTab) anchor).setLetterVisibility(View.GONE);
                            ((HeadTab) anchor).setIconVisibility(View.VISIBLE);

                            ((HeadTab) anchor).setIcon(icon);
                        }
                    }

                    @Override
                    public void onColoringChanged(BrowserTab tab, ThemeSettings coloring) {
                        updateTabs();

                        if (getCurrentTab() == tab && anchor != null && anchor instanceof HeadTab) {
                            // One Style is derived from the coloring and applied to the head and
                            // to its primary and secondary views, when those exist.
                            OverlayWindow.Style style = StyleConverter.toStyle(coloring);

                            anchor.setStyle(style);

                            if (anchor.getPrimaryView() != null) {
                                anchor.getPrimaryView().setStyle(style);
                            }

                            if (anchor.getSecondaryView() != null) {
                                anchor.getSecondaryView().setStyle(style);
                            }
                        }
                    }

                    @Override
                    public void onNavigated(BrowserTab tab) {
                    }

                    @Override
                    public void onProgressChanged(final BrowserTab tab, int progress) {
                        if (getCurrentTab() == tab && anchor != null && anchor instanceof HeadTab) {
                            ((HeadTab) anchor).setPercent(progress);
                        }
                    }

                    @Override
                    public void onNavigationUpdated(final BrowserTab tab) {
                    }
                }).setActionListener(new BrowserTab.TabActionListener() {
                    @Override
                    public void onTabAction(BrowserTab tab) {
                        // The tab's custom action hides the pager, and onHideEnd then refreshes
                        // both views.
                        tabPager.hide();
                    }
                }).setCloseListener(new BrowserTab.TabCloseListener() {
                    @Override
                    public void onTabClose(BrowserTab tab) {
                        hide();
                    }

                    @Override
                    public void onTabRemove(BrowserTab tab) {
                        // Removal from the tab's own UI uses a full updateTabs refresh instead of
                        // a positioned removal notice.
                        tab.destroy();
                        tabs.remove(tab);

                        updateTabs();
                    }
                }).loadUrl(textParcel.getText());

        // The new tab is appended, so indexOf returns the last position: with 3 tabs already open,
        // it becomes index 3.
        tabs.add(tab);

        // Refreshes the views before selecting the tab, so the pager already knows about the new
        // page when setCurrentItem is called.
        updateTabs();

        tabPager.setCurrentItem(tabs.indexOf(tab));
        tabPager.show();
    }

    @Override
    public boolean isResizeLocked(int newWidth, int newHeight) {
        // Every resize is written to the saved popup preferences immediately.
        popupPreferences.setWidth(newWidth).setHeight(newHeight);

        popupPreferenceHolder.save(popupPreferences);

        return super.isResizeLocked(newWidth, newHeight);
    }

    @Override
    public boolean onShowFinished() {
        // Tabs fade in once showing finishes, fade out as hiding starts, pause in onHidden and
        // resume in onShown.
        for (BrowserTab tab : tabs) {
            tab.fadeIn();
        }

        return super.onShowFinished();
    }

    @Override
    public boolean isHideLocked() {
        for (BrowserTab tab : tabs) {
            tab.fadeOut();
        }

        return super.isHideLocked();
    }

    @Override
    public void onShown() {
        for (BrowserTab tab : tabs) {
            tab.resume();
        }
    }

    @Override
    public void onHidden() {
        for (BrowserTab tab : tabs) {
            tab.pause();
        }
    }

    @Override
    public boolean isDestroyLocked() {
        // Destroys the tabs and clears the list before releasing the holders and detaching the
        // adapters and callbacks from both views.
        for (BrowserTab tab : tabs) {
            tab.destroy();
        }

        tabs.clear();

        webPreferenceHolder.release();
        webPreferenceHolder = null;

        popupPreferenceHolder.release();
        popupPreferenceHolder = null;

        historyHolder.release();
        historyHolder = null;

        redirectHolder.release();
        redirectHolder = null;

        integrationHolder.release();
        integrationHolder = null;

        tabManager.setAdapter(null);
        tabManager.setCallback(null);

        tabPager.setAdapter(null);
        tabPager.setUiCallback(null);
        tabPager.setTabCallback(null);

        return super.isDestroyLocked();
    }

    @Override
    public boolean handleTouchOutside(MotionEvent event) {
        // A pinned current tab makes this return true without calling the superclass. Otherwise,
        // or when there is no tab, the superclass decides.
        return getCurrentTab() != null ? getCurrentTab().isPinned() || super.handleTouchOutside(event) : super.handleTouchOutside(event);
    }

    @Override
    public boolean onBackPressed() {
        if (destroyed) {
            return false;
        } else if (tabPager.getVisibility() == View.GONE) {
            tabPager.show();
        } else {
            // Back preference 0 steps back in history or hides the window. Value 1 steps back or
            // closes the current tab. Value 2 closes the whole window, asking first when more than
            // one tab is open. Any other value returns true without acting.
            switch (webPreferences.getBack()) {
                case 0:
                    if (getCurrentTab() != null && getCurrentTab().canGoBack()) {
                        getCurrentTab().goBack();
                    } else {
                        hide();
                    }

                    break;
                case 1:
                    if (getCurrentTab() != null && getCurrentTab().canGoBack()) {
                        getCurrentTab().goBack();
                    } else {
                        if (getCurrentTab() != null) {
                            BrowserTab tab = getCurrentTab();
                            tab.destroy();
                            // If this removes the last tab, updateTabs closes the window through
                            // TabService.
                            tabs.remove(tab);

                            updateTabs();
                        }
                    }

                    break;
                case 2:
                    if (tabs.size() == 1) {
                        TabService.close(getContext(), TabService.class, getWindowId(), true);
                    } else {
                        // The notifier closes the window only if its action is tapped.
                        new ActionNotifier.ActionNotifierBuilder(getContext()).setSystemOverlay(useOverlayType).setActionTextColor(style.primaryColor)
                                .setMessage(R.string.status_tabs_close).setActionText(R.string.action_close)
                                .setActionListener(new ActionNotifier.ActionListener() {
                                    @Override
                                    public void onAction(Context context) {
                                        TabService.close(getContext(), TabService.class, getWindowId(), true);
                                    }
                                }).show().show();
                    }

                    break;
                default:
                    return true;
            }
        }

        return false;
    }

    @Override
    public boolean onHomePressed() {
        // Home hides the window rather than destroying it, and reports the press as handled by
        // returning true.
        hide();

        return true;
    }

    @Override
    public com.facebook.rebound.SpringConfig createAnimation(int mode) {
        switch (mode) {
            case 1:
                // The mode 1 spring uses tension 256 and friction 24, stiffer than HeadTab's 128
                // and 16.
                return new com.facebook.rebound.SpringConfig(256.0, 24.0);
            default:
                return super.createAnimation(mode);
        }
    }

    public BrowserTab getCurrentTab() {
        if (tabs != null && !tabs.isEmpty()) {
            // Relies on the pager's current item being a valid index into tabs.
            return tabs.get(tabPager.getCurrentItem());
        } else {
            return null;
        }
    }

    public String getCurrentUrl() {
        if (tabs != null && !tabs.isEmpty() && getCurrentTab() != null) {
            return getCurrentTab().getUrl();
        } else {
            return null;
        }
    }

    public List<String> getUrls() {
        // An empty or missing list yields null, not an empty list. Otherwise the entries follow
        // tab order and hold whatever each tab's getUrl returns.
        if (tabs != null && !tabs.isEmpty()) {
            List<String> urls = new ArrayList<String>();

            for (BrowserTab tab : tabs) {
                urls.add(tab.getUrl());
            }

            return urls;
        }

        return null;
    }

    public void updateTabsAfterRemoval(int index) {
        // Notifies the manager of a single removal at index but refreshes the pager fully.
        // Otherwise it behaves the same as updateTabs.
        tabManager.notifyTabRemoved(index);
        tabPager.refresh();

        if (tabs.isEmpty()) {
            // With no tabs left, this window is closed by its id through TabService.
            TabService.close(getContext(), TabService.class, getWindowId(), true);
        } else {
            for (BrowserTab tab : tabs) {
                // Every tab and the head badge receive the new count: two remaining tabs show a
                // badge of "2".
                tab.setCustomActionCount(tabs.size());
            }

            if (anchor != null && anchor instanceof HeadTab) {
                ((HeadTab) anchor).setBadgeCount(tabs.size());
            }
        }
    }

    public void updateTabs() {
        // Called after every tab add, page event and non-swipe removal, so both views always
        // reflect the current list.
        tabManager.refresh();
        tabPager.refresh();

        if (tabs.isEmpty()) {
            TabService.close(getContext(), TabService.class, getWindowId(), true);
        } else {
            for (BrowserTab tab : tabs) {
                tab.setCustomActionCount(tabs.size());
            }

            if (anchor != null && anchor instanceof HeadTab) {
                ((HeadTab) anchor).setBadgeCount(tabs.size());
            }
        }
    }

    public static class PopupTabsFactory extends SnapBubble.Builder {

        public PopupTabsFactory(Context context) {
            super(context);
        }

        @Override
        public OverlayWindow create(Context context) {
            // Stores the new window in the builder's bubble field before returning it.
            return bubble = new PopupTabs(context);
        }
    }
}

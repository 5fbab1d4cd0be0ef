/*
 * Runs an overlay bubble that hosts a list of browser tabs, shown page by page in a TabPager and
 * as a list in a TabManager. onInit loads four JSON-backed preference stores, creates the shared
 * tabs list and hands that same list to both views through their adapters. onRestoreState receives
 * a TextParcel holding a URL, then either switches to an open tab with that URL or builds a new
 * BrowserTab configured from the preferences. Tab events keep the anchor HeadTab's title, icon,
 * colors and progress in step with the current tab. After tabs are removed, refreshTabs and
 * refreshTabsAfterRemoval close the window through TabService once the list is empty. onInit must
 * run before the other members, since it sets every field they use.
 */
package com.cydera.flyperlink.flyper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;

import com.facebook.rebound.SpringConfig;
import com.cydera.bubble.OrientedBubble;
import com.cydera.bubble.OverlayWindow;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.flyper.convert.StyleConverter;
import com.cydera.flyperlink.flyper.service.TabService;
import com.cydera.flyperlink.parcel.TextParcel;
import com.cydera.flyperlink.preferences.HistoryPreferences;
import com.cydera.flyperlink.preferences.IntegrationPreferences;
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
import java.util.List;

/**
 * The tabs list is the one source both the manager and the pager read through their adapters, so
 * any change to it has to be followed by refreshTabs or refreshTabsAfterRemoval to update the
 * views, the per-tab counts and the badge.
 */
public class FlyperTabWindow extends OrientedBubble {

    /**
     * The pager's current item index is what currentTab uses to pick from tabs, so pager positions
     * and list indices must stay aligned.
     */
    protected TabPager tabPager;
    protected TabManager tabManager;
    /**
     * Shown only in portrait, as set in isConfigHandled.
     */
    protected View shadowView;

    /**
     * Each store is paired with the value loaded from it once in onInit; the store's
     * onValueChanged is empty, so that value is not replaced here when the stored value changes.
     */
    protected JsonPreference<WebPreferences> webPreferencesStore;
    protected WebPreferences webPreferences;

    protected JsonPreference<HistoryPreferences> historyPreferencesStore;
    protected HistoryPreferences historyPreferences;

    protected JsonPreference<RedirectPreferences> redirectPreferencesStore;
    protected RedirectPreferences redirectPreferences;

    protected JsonPreference<IntegrationPreferences> integrationPreferencesStore;
    protected IntegrationPreferences integrationPreferences;

    /**
     * Null until onInit runs, which is why currentTab and getUrls check for null.
     */
    protected List<BrowserTab> tabs;

    /**
     * Instances are built through FlyperTabWindowFactory rather than directly.
     */
    protected FlyperTabWindow(Context context) {
        super(context);
    }

    /**
     * Builder whose create puts a new FlyperTabWindow in the inherited bubble field and returns
     * it.
     */
    public static class FlyperTabWindowFactory extends OrientedBubble.Builder {

        public FlyperTabWindowFactory(Context context) {
            super(context);
        }

        @Override
        public OverlayWindow create(Context context) {
            bubble = new FlyperTabWindow(context);

            return bubble;
        }
    }

    @Override
    public void onInit() {
        // The layout is inflated right after super.onInit so that the findView calls below can
        // find the shadow, manager and pager views.
        super.onInit();

        inflate(R.layout.flyper_tab_window);

        // Anonymous subclass only to supply the empty change callback; the key and the "v1"
        // argument are passed through unchanged to JsonPreference.
        webPreferencesStore = new JsonPreference<WebPreferences>(getContext(), WebPreferences.class, ".WebPreferences", "v1") {
            @Override
            public void onValueChanged(WebPreferences value) {
            }
        };
        // getDefault supplies the fallback value used when loadOrDefault has nothing to return.
        webPreferences = webPreferencesStore.loadOrDefault(WebPreferences.getDefault(getContext()));

        historyPreferencesStore = new JsonPreference<HistoryPreferences>(getContext(), HistoryPreferences.class, ".HistoryPreferences", "v1") {
            @Override
            public void onValueChanged(HistoryPreferences value) {
            }
        };
        historyPreferences = historyPreferencesStore.loadOrDefault(HistoryPreferences.getDefault(getContext()));

        redirectPreferencesStore = new JsonPreference<RedirectPreferences>(getContext(), RedirectPreferences.class, ".RedirectPreferences", "v1") {
            @Override
            public void onValueChanged(RedirectPreferences value) {
            }
        };
        redirectPreferences = redirectPreferencesStore.loadOrDefault(RedirectPreferences.getDefault(getContext()));

        integrationPreferencesStore = new JsonPreference<IntegrationPreferences>(getContext(), IntegrationPreferences.class, ".IntegrationPreferences", "v1") {
            @Override
            public void onValueChanged(IntegrationPreferences value) {
            }
        };
        integrationPreferences = integrationPreferencesStore.loadOrDefault(IntegrationPreferences.getDefault(getContext()));

        // Created before the adapters below, which return this list by reference, so they see
        // every later add and remove without being set again.
        tabs = Collections.synchronizedList(new ArrayList<BrowserTab>());
        shadowView = findView(R.id.shadow);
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
                // No tab is created here: a TextParcel with a fixed start page is sent to
                // TabService under this window's id.
                TabService.sendData(getContext(), TabService.class, getWindowId(), new TextParcel().setText("https://www.google.com"));
            }

            @Override
            public void onTabSelected(TabManager manager, BrowserTab tab) {
                // Pager positions match list indices because the pager adapter returns this same
                // list.
                tabPager.setCurrentItem(tabs.indexOf(tab));
                tabPager.show();
            }

            @Override
            public void onTabSwiped(TabManager manager, BrowserTab tab, int position) {
                if (tab != null) {
                    // Destroy the tab before removing it, so that it is torn down while it can
                    // still be found. refreshTabsAfterRemoval then refreshes only the swiped position
                    // in the manager.
                    tab.destroy();
                    tabs.remove(tab);
                    refreshTabsAfterRemoval(position);
                }
            }

            @Override
            public void onClose() {
                hide();
            }
        });
        // The tab list is shown only when the tabs preference is on.
        tabManager.setVisibility(webPreferences.isTabs() ? View.VISIBLE : View.GONE);
        tabPager = (TabPager) findView(R.id.pager);
        tabPager.setAdapter(new TabPager.PageAdapter() {

            @Override
            public List<BrowserTab> getPages() {
                return tabs;
            }
        });
        // Tabs fade in once the pager has finished showing and fade out when hiding starts; both
        // lists are refreshed once hiding ends.
        tabPager.setUiCallback(new TabPager.UiCallback() {

            @Override
            public void onShowStart() {
            }

            @Override
            public void onShowEnd() {
                for (BrowserTab tab : tabs)
                    tab.fadeIn();
            }

            @Override
            public void onHideStart() {
                for (BrowserTab tab : tabs)
                    tab.fadeOut();
            }

            @Override
            public void onHideEnd() {
                refreshTabs();
            }
        });
        tabPager.setTabCallback(new TabPager.TabCallback() {

            // Runs only when the anchor is a HeadTab; it copies the new current tab's coloring to
            // the anchor and both of its views, then its progress, then sets the title from the
            // URL.
            @Override
            public void onTabSelected(BrowserTab tab) {
                if (anchor != null && anchor instanceof HeadTab) {
                    anchor.setStyle(StyleConverter.toStyle(
                            currentTab().getColoring()
                    ));
                    ((HeadTab) anchor).setPercent(currentTab().getProgress());

                    if (anchor.getPrimaryView() != null) {
                        anchor.getPrimaryView().setStyle(StyleConverter.toStyle(
                                currentTab().getColoring()
                        ));
                    }

                    if (anchor.getSecondaryView() != null) {
                        anchor.getSecondaryView().setStyle(StyleConverter.toStyle(
                                currentTab().getColoring()
                        ));
                    }

                    ((HeadTab) anchor).setIconVisibility(View.GONE);
                    ((HeadTab) anchor).setLetterVisibility(View.VISIBLE);
                    ((HeadTab) anchor).setTitle(
                            UrlUtils.titleFromUrl(currentTab().getUrl())
                    );

                    // A page title, when one exists, overrides the URL-derived title set just
                    // above.
                    if (currentTab() != null && currentTab().getTitle() != null) {
                        ((HeadTab) anchor).setTitle(currentTab().getTitle());
                    }

                    // Only large enough favicons replace the letter
                    if (currentTab() != null && currentTab().getIcon() != null &&
                            currentTab().getIcon().getWidth() >= 64 && currentTab().getIcon().getHeight() >= 64) {
                        ((HeadTab) anchor).setIconVisibility(View.VISIBLE);
                        ((HeadTab) anchor).setIcon(currentTab().getIcon());
                    }
                }
            }
        });
    }

    /**
     * Only a TextParcel with non-null text is handled, and nothing happens once the window is
     * destroyed.
     */
    @Override
    public void onRestoreState(Parcelable state) {
        if (!destroyed && state instanceof TextParcel && ((TextParcel) state).getText() != null) {
            // Switch to an already open tab with the same URL
            for (BrowserTab tab : tabs) {
                if (tab.getUrl() != null && tab.getUrl().equals(((TextParcel) state).getText())) {
                    tabPager.setCurrentItem(tabs.indexOf(tab));
                    tabPager.show();

                    return;
                }
            }

            // The new tab's settings come from the preference values loaded in onInit; a later
            // change to those values does not affect tabs that already exist.
            BrowserTab tab = new BrowserTab(getThemedContext());
            // Toolbar setting 0 gives navbar position 0 and any other value gives 1, so a stored 2
            // becomes 1.
            tab.setPinVisible(false)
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

                        // Each event refreshes both lists so the tab's row and page show the
                        // change, but updates the anchor only when the event comes from the
                        // current tab; events from background tabs only refresh the lists.
                        @Override
                        public void onUrlChanged(BrowserTab tab, String url) {
                            refreshTabs();

                            if (currentTab() == tab) {
                                if (anchor != null && anchor instanceof HeadTab) {
                                    ((HeadTab) anchor).setIconVisibility(View.GONE);
                                    ((HeadTab) anchor).setLetterVisibility(View.VISIBLE);
                                    ((HeadTab) anchor).setTitle(
                                            UrlUtils.titleFromUrl(url)
                                    );
                                }
                            }
                        }

                        @Override
                        public void onUrlLoading(BrowserTab tab, String url) {
                        }

                        @Override
                        public void onTitleChanged(BrowserTab tab, String title) {
                            refreshTabs();

                            if (currentTab() == tab) {
                                if (anchor != null && anchor instanceof HeadTab) {
                                    ((HeadTab) anchor).setIconVisibility(View.GONE);
                                    ((HeadTab) anchor).setLetterVisibility(View.VISIBLE);
                                    ((HeadTab) anchor).setTitle(title);
                                }
                            }
                        }

                        // Unlike onTabSelected, no 64-pixel check applies here, so any icon passed
                        // in replaces the letter on the anchor.
                        @Override
                        public void onFaviconChanged(BrowserTab tab, Bitmap icon) {
                            refreshTabs();

                            if (currentTab() == tab) {
                                if (anchor != null && anchor instanceof HeadTab) {
                                    ((HeadTab) anchor).setLetterVisibility(View.GONE);
                                    ((HeadTab) anchor).setIconVisibility(View.VISIBLE);
                                    ((HeadTab) anchor).setIcon(icon);
                                }
                            }
                        }

                        @Override
                        public void onColoringChanged(BrowserTab tab, ThemeSettings coloring) {
                            refreshTabs();

                            if (currentTab() == tab) {
                                if (anchor != null && anchor instanceof HeadTab) {
                                    // The style is built once and shared by the anchor and both of
                                    // its views.
                                    final OverlayWindow.Style style = StyleConverter.toStyle(coloring);
                                    anchor.setStyle(style);

                                    if (anchor.getPrimaryView() != null) {
                                        anchor.getPrimaryView().setStyle(style);
                                    }

                                    if (anchor.getSecondaryView() != null) {
                                        anchor.getSecondaryView().setStyle(style);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onNavigated(BrowserTab tab) {
                        }

                        // Progress does not refresh the lists; only the anchor's percent changes,
                        // and only for the current tab.
                        @Override
                        public void onProgressChanged(BrowserTab tab, int progress) {
                            if (currentTab() == tab) {
                                if (anchor != null && anchor instanceof HeadTab) {
                                    ((HeadTab) anchor).setPercent(progress);
                                }
                            }
                        }

                        @Override
                        public void onNavigationUpdated(BrowserTab tab) {
                        }
                    }).setActionListener(new BrowserTab.TabActionListener() {

                // Custom actions are enabled only when the tabs preference is on; the action hides
                // the pager.
                @Override
                public void onTabAction(BrowserTab tab) {
                    tabPager.hide();
                }
            }).setCloseListener(new BrowserTab.TabCloseListener() {

                // Closing hides the whole window but keeps the tab in the list.
                @Override
                public void onTabClose(BrowserTab tab) {
                    hide();
                }

                // Destroy, remove, then a full refresh; if this was the last tab, refreshTabs
                // closes the window's service.
                @Override
                public void onTabRemove(BrowserTab tab) {
                    tab.destroy();

                    tabs.remove(tab);
                    refreshTabs();
                }
            }).loadUrl(((TextParcel) state).getText());

            // The tab is appended after loadUrl starts, so the indexOf below gives the last
            // position, for example 2 when there are now three tabs.
            tabs.add(tab);

            // Refreshing before the pager moves gives both views the new item and gives every tab
            // and the badge the new count.
            refreshTabs();

            tabPager.setCurrentItem(tabs.indexOf(tab));
            tabPager.show();
        }
    }

    /**
     * The null checks cover calls made before onInit has looked up the views.
     */
    @Override
    public boolean isConfigHandled(Configuration config) {
        if (tabManager != null) {
            tabManager.setConfig(config);
        }

        if (shadowView != null) {
            shadowView.setVisibility(config.orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        }

        return super.isConfigHandled(config);
    }

    /**
     * Tabs are faded in before the result of super is returned.
     */
    @Override
    public boolean onShowFinished() {
        for (BrowserTab tab : tabs)
            tab.fadeIn();

        return super.onShowFinished();
    }

    /**
     * Used as the hook at the start of hiding: every tab fades out, and the lock decision is left
     * to super.
     */
    @Override
    public boolean isHideLocked() {
        for (BrowserTab tab : tabs)
            tab.fadeOut();

        return super.isHideLocked();
    }

    /**
     * Tabs resume while the window is shown and pause while it is hidden, as onHidden does.
     */
    @Override
    public void onShown() {
        for (BrowserTab tab : tabs)
            tab.resume();
    }

    @Override
    public void onHidden() {
        for (BrowserTab tab : tabs)
            tab.pause();
    }

    /**
     * Tears down on destroy: destroys and clears every tab, releases each store and nulls it, then
     * detaches all adapters and callbacks from the manager and pager, before deferring to super.
     */
    @Override
    public boolean isDestroyLocked() {
        for (BrowserTab tab : tabs) {
            tab.destroy();
        }

        tabs.clear();

        webPreferencesStore.release();
        webPreferencesStore = null;

        historyPreferencesStore.release();
        historyPreferencesStore = null;

        redirectPreferencesStore.release();
        redirectPreferencesStore = null;

        integrationPreferencesStore.release();
        integrationPreferencesStore = null;

        tabManager.setAdapter(null);
        tabManager.setCallback(null);

        tabPager.setAdapter(null);
        tabPager.setUiCallback(null);
        tabPager.setTabCallback(null);

        return super.isDestroyLocked();
    }

    /**
     * If the pager is hidden, back shows it first. Otherwise the back preference decides: 0 goes
     * back in the tab or hides the window, 1 goes back or closes the current tab, and 2 closes all
     * tabs. An unknown setting returns true; every other path returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (!destroyed) {
            if (tabPager.getVisibility() == View.GONE) {
                tabPager.show();
            } else {
                switch (webPreferences.getBack()) {
                    case 0: {
                        if (currentTab() != null && currentTab().canGoBack()) {
                            currentTab().goBack();
                        } else {
                            hide();
                        }

                        break;
                    }
                    // Closing the last tab this way empties the list, so refreshTabs then closes
                    // the service.
                    case 1: {
                        if (currentTab() != null && currentTab().canGoBack()) {
                            currentTab().goBack();
                        } else if (currentTab() != null) {
                            BrowserTab tab = currentTab();

                            tab.destroy();
                            tabs.remove(tab);

                            refreshTabs();
                        }

                        break;
                    }
                    case 2: {
                        // With one tab the service is closed at once; with three, a notifier asks
                        // first and only its action closes them.
                        if (tabs.size() == 1) {
                            TabService.close(getContext(), TabService.class, getWindowId(), true);
                        } else {
                            ActionNotifier.ActionNotifierBuilder builder = new ActionNotifier.ActionNotifierBuilder(getContext());
                            builder.setSystemOverlay(useOverlayType);
                            builder.setActionTextColor(style.primaryColor);
                            builder.setMessage(R.string.status_tabs_close);
                            builder.setActionText(R.string.action_close);
                            builder.setActionListener(new ActionNotifier.ActionListener() {

                                @Override
                                public void onAction(Context context) {
                                    // The window id sent here identifies this window's tabs to
                                    // TabService.
                                    TabService.close(getContext(), TabService.class, getWindowId(), true);
                                }
                            });

                            ActionNotifier notifier = builder.show();
                            notifier.show();
                        }

                        break;
                    }
                    default: {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Home hides the window without touching the tabs and reports the press as handled.
     */
    @Override
    public boolean onHomePressed() {
        hide();

        return true;
    }

    /**
     * Style 1 uses a spring with tension 256 and friction 24; every other style uses the spring
     * from super.
     */
    @Override
    public SpringConfig createAnimation(int style) {
        switch (style) {
            case 1: {
                return new SpringConfig(256d, 24d);
            }
        }

        return super.createAnimation(style);
    }

    /**
     * Returns null for a null or empty list; otherwise it relies on the pager's current item being
     * a valid index into tabs.
     */
    public BrowserTab currentTab() {
        return tabs != null && !tabs.isEmpty()
                ? tabs.get(tabPager.getCurrentItem()) : null;
    }

    /**
     * Null when there is no current tab or when that tab has no URL yet.
     */
    public String currentUrl() {
        return tabs != null && !tabs.isEmpty() && currentTab() != null
                ? currentTab().getUrl() : null;
    }

    /**
     * Returns null rather than an empty list when there are no tabs; otherwise the URLs come in
     * tab order and may include nulls.
     */
    public List<String> getUrls() {
        if (tabs == null || tabs.isEmpty()) {
            return null;
        }

        List<String> result = new ArrayList<>();

        for (BrowserTab tab : tabs) {
            result.add(tab.getUrl());
        }

        return result;
    }

    /**
     * Refreshes the one manager item given by index, unlike refreshTabs which refreshes the whole
     * manager. When the list is empty the service is closed. Otherwise every tab and the head
     * badge are given the new tab count.
     */
    public void refreshTabsAfterRemoval(int index) {
        // The index is the removed tab's position before removal, so only that row of the manager
        // changes, while the pager still refreshes in full.
        tabManager.notifyTabRemoved(index);
        tabPager.refresh();

        if (tabs.isEmpty()) {
            TabService.close(getContext(), TabService.class, getWindowId(), true);
        } else {
            for (BrowserTab tab : tabs)
                tab.setCustomActionCount(tabs.size());

            if (anchor != null && anchor instanceof HeadTab) {
                ((HeadTab) anchor).setBadgeCount(tabs.size());
            }
        }
    }

    /**
     * Rebuilds both views in full, then either closes the service for an empty list or gives every
     * tab and the badge the count; with two tabs, each tab's custom action count and the badge
     * become 2.
     */
    public void refreshTabs() {
        tabManager.refresh();
        tabPager.refresh();

        if (tabs.isEmpty()) {
            TabService.close(getContext(), TabService.class, getWindowId(), true);
        } else {
            for (BrowserTab tab : tabs)
                tab.setCustomActionCount(tabs.size());

            if (anchor != null && anchor instanceof HeadTab) {
                ((HeadTab) anchor).setBadgeCount(tabs.size());
            }
        }
    }
}

/*
 * Floating head that loads a link in a ContentWebView and opens it in a Chrome Custom Tab when
 * clicked. onInit loads four JSON-backed preference sets, builds the letter tile and web view, and
 * binds to the Custom Tabs service. onConnected then opens a session whose navigation events hide
 * the head while the tab is shown and, if reopening is enabled, show it again when the tab closes.
 * A TextParcel passed to onRestoreState loads a URL in both the web view and the session, and an
 * EmptyParcel bookmarks the current page. Web view callbacks set the head's letter, icon, progress
 * and colors, and isDestroyLocked releases everything onInit set up.
 */
package com.cydera.flyperlink.flyper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.cydera.bubble.DragContainer;
import com.cydera.bubble.OverlayWindow;
import com.cydera.chromer.CustomTabsConnection;
import com.cydera.chromer.CustomTabsHelper;
import com.cydera.chromer.LaunchParams;
import com.cydera.chromer.PackageUtils;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.activity.OpenChrome;
import com.cydera.flyperlink.database.Entity.BookmarkEntry;
import com.cydera.flyperlink.database.EntityDatabase.BookmarkDatabase;
import com.cydera.flyperlink.database.EntityDatabase.EntityCallback;
import com.cydera.flyperlink.flyper.convert.StyleConverter;
import com.cydera.flyperlink.flyper.service.ChromeService;
import com.cydera.flyperlink.parcel.EmptyParcel;
import com.cydera.flyperlink.parcel.TextParcel;
import com.cydera.flyperlink.preferences.ChromePreferences;
import com.cydera.flyperlink.preferences.HeadPreferences;
import com.cydera.flyperlink.preferences.HistoryPreferences;
import com.cydera.flyperlink.preferences.RedirectPreferences;
import com.cydera.flyperlink.util.IntentUtils;
import com.cydera.flyperlink.util.UrlUtils;
import com.cydera.flyperlink.view.ContentWebView;
import com.cydera.ui.Image;
import com.cydera.ui.Percent;
import com.cydera.ui.drawable.LetterTileDrawable;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.task.TaskRunner;
import com.cydera.ui.theme.ThemeSettings;
import com.cydera.ui.util.BitmapTint;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.widget.Toasts;

import java.util.Calendar;

public class ChromeFlyer extends DragContainer implements CustomTabsConnection.ConnectionListener {

    /**
     * Each preference object is loaded once in onInit and then replaced by its holder's
     * onValueChanged, so reads here see the latest value reported by the holder; isDestroyLocked
     * nulls both the value and the holder.
     */
    private HeadPreferences headPreferences;
    private JsonPreference<HeadPreferences> headPreferencesHolder;
    private ChromePreferences chromePreferences;
    private JsonPreference<ChromePreferences> chromePreferencesHolder;
    private HistoryPreferences historyPreferences;
    private JsonPreference<HistoryPreferences> historyPreferencesHolder;
    private RedirectPreferences redirectPreferences;
    private JsonPreference<RedirectPreferences> redirectPreferencesHolder;
    /**
     * Client and session exist only after onConnected; consumeClick and onRestoreState fall back
     * to a session-less builder or skip prefetching while they are null.
     */
    private CustomTabsClient customTabsClient;
    private CustomTabsSession customTabsSession;
    private CustomTabsServiceConnection connection;
    private LetterTileDrawable letterDrawable;
    private Image letterImage;
    private Image iconImage;
    private Percent percentView;
    /**
     * Opened in onInit and closed in isDestroyLocked; the bookmark branch of onRestoreState checks
     * it for null because it can run after destroy.
     */
    private BookmarkDatabase bookmarkStore;
    // Off-screen page loader that supplies the head's letter, icon, progress and colors
    private ContentWebView browserView;

    protected ChromeFlyer(final Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The layout must be inflated before the letter, icon and percent views are looked up
        // below.
        inflate(R.layout.flyper_chrome_head);

        headPreferencesHolder = new JsonPreference<HeadPreferences>(getContext(), HeadPreferences.class, ".HeadPreferences", "v3") {
            @Override
            public void onValueChanged(final HeadPreferences value) {
                headPreferences = value;
            }
        };

        // loadOrDefault falls back to the defaults when nothing has been saved under the key and
        // version given above.
        headPreferences = headPreferencesHolder.loadOrDefault(HeadPreferences.getDefault(getContext()));

        chromePreferencesHolder = new JsonPreference<ChromePreferences>(getContext(), ChromePreferences.class, ".ChromePreferences", "v1") {
            @Override
            public void onValueChanged(final ChromePreferences value) {
                chromePreferences = value;
            }
        };

        chromePreferences = chromePreferencesHolder.loadOrDefault(ChromePreferences.getDefault(getContext()));

        historyPreferencesHolder = new JsonPreference<HistoryPreferences>(getContext(), HistoryPreferences.class, ".HistoryPreferences", "v1") {
            @Override
            public void onValueChanged(final HistoryPreferences value) {
                historyPreferences = value;
            }
        };

        historyPreferences = historyPreferencesHolder.loadOrDefault(HistoryPreferences.getDefault(getContext()));

        redirectPreferencesHolder = new JsonPreference<RedirectPreferences>(getContext(), RedirectPreferences.class, ".RedirectPreferences", "v1") {
            @Override
            public void onValueChanged(final RedirectPreferences value) {
                redirectPreferences = value;
            }
        };

        redirectPreferences = redirectPreferencesHolder.loadOrDefault(RedirectPreferences.getDefault(getContext()));

        bookmarkStore = new BookmarkDatabase(context);

        letterImage = (Image) findView(R.id.letter);
        iconImage = (Image) findView(R.id.icon);
        percentView = (Percent) findView(R.id.percent);

        // The tile starts with the style's primary color and the head's requested size;
        // onStyleApplied recolors it later when a new style arrives.
        letterDrawable = new LetterTileDrawable.LetterTileBuilder().circle().withWidth(requestedWidth).withHeight(requestedHeight).withColor(getStyle().primaryColor).withTextColor(Color.WHITE).build();
        letterImage.setImageDrawable(letterDrawable);

        browserView = new ContentWebView(getContext());
        // Ad blocking is on and JavaScript is off; history recording follows the history
        // preference as read at this point.
        browserView.setAdblock(true);
        browserView.setJavascript(false);
        browserView.setHistory(historyPreferences.isEnabled());
        browserView.setCallback(new ContentWebView.WebViewCallback() {
            @Override
            public void onSelectionStart() {

            }

            @Override
            public void onSelectionEnd() {

            }

            @Override
            public void onPageStarted(final String url) {
                // A new page swaps the icon out for a letter taken from its URL until a title or
                // icon arrives.
                setIconVisibility(View.GONE);
                setLetterVisibility(View.VISIBLE);
                setLetter(UrlUtils.getLetter(url));
            }

            @Override
            public void onProgressChanged(final int newProgress) {
                setPercent(newProgress);
            }

            @Override
            public void onUrlChanged(String url) {

            }

            @Override
            public void onPageFinished(final String url) {

            }

            @Override
            public void onTouchEnd() {

            }

            @Override
            public void onFlyperLink(final String json) {

            }

            @Override
            public void onFlyperAction(final String text) {

            }

            @Override
            public void onTitleReceived(final String title) {
                // A received title replaces the URL-based letter, so the tile shows the title's
                // text rather than the host's.
                setIconVisibility(View.GONE);
                setLetterVisibility(View.VISIBLE);
                setLetter(title);
            }

            @Override
            public void onIconReceived(final Bitmap icon) {
                // When a page icon arrives it takes the letter's place; a later onPageStarted
                // switches back to the letter.
                setLetterVisibility(View.GONE);
                setIconVisibility(View.VISIBLE);
                setIconBitmap(icon);
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onLinkLongPress(final String url) {

            }

            @Override
            public void onImageLongPress(final String url) {

            }

            @Override
            public void onMultiTouchStart() {

            }

            @Override
            public void onColoringReceived(final ThemeSettings theme) {
                // The page's theme colors become this head's style and are pushed to the primary
                // and secondary views when they exist.
                final OverlayWindow.Style style = StyleConverter.toStyle(theme);

                setStyle(style);

                if (getPrimaryView() != null) {
                    getPrimaryView().setStyle(style);
                }

                if (getSecondaryView() != null) {
                    getSecondaryView().setStyle(style);
                }
            }

            @Override
            public void onJsAlert(final String url, final String message, final JsResult result) {

            }

            @Override
            public void onJsConfirm(final String url, final String message, final JsResult result) {

            }

            @Override
            public void onJsPrompt(final String url, final String message, final String defaultValue, final JsPromptResult result) {

            }

            @Override
            public void onNavigated(final String url) {

            }

            @Override
            public void onRedirect() {

            }
        });

        // This head is the listener, so binding results come back through onConnected and
        // onDisconnected.
        connection = new CustomTabsConnection(this);

        // The package chosen in the Chrome preferences is used when set; otherwise the device's
        // default Custom Tabs package is bound.
        CustomTabsHelper.bind(getContext(), chromePreferences.getPackageName() != null ? chromePreferences.getPackageName() : PackageUtils.getDefaultPackage(context), connection);
    }

    @Override
    public void onConnected(final CustomTabsClient client) {
        // The client can arrive as null, in which case no session is created and no warmup is
        // requested.
        customTabsClient = client;

        if (customTabsClient != null) {
            // Navigation events are handed to the main thread through TaskRunner.runOnMain before
            // the window is hidden or shown.
            customTabsSession = client.newSession(new CustomTabsHelper.CustomTabsCallbackAdapter() {
                @Override
                public void onNavigationEvent(final int navigationEvent, final Bundle extras) {
                    switch (navigationEvent) {
                        // custom tab shown: hide the head
                        case CustomTabsCallback.TAB_SHOWN:
                            TaskRunner.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // With reopening enabled, destroyOnHide is cleared before
                                    // hide() and set back to true when the tab closes; without it
                                    // the flag is left as it was when the head hides.
                                    if (chromePreferences != null && chromePreferences.isReopen()) {
                                        destroyOnHide = false;
                                        hide();
                                    } else {
                                        hide();
                                    }
                                }
                            });
                            break;
                        // custom tab hidden: bring the head back if reopening is enabled
                        case CustomTabsCallback.TAB_HIDDEN:
                            TaskRunner.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    // With reopening disabled nothing happens when the tab closes,
                                    // so the head stays hidden.
                                    if (chromePreferences != null && chromePreferences.isReopen()) {
                                        destroyOnHide = true;
                                        show();
                                    }
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });

            // Asks the browser process to warm up as soon as the connection is ready, before any
            // URL is launched.
            customTabsClient.warmup(0L);
        }
    }

    @Override
    public void onDisconnected() {
        // Only the client is cleared; the session from the last connection is kept.
        customTabsClient = null;
    }

    @Override
    public boolean isShowLocked() {
        // restore the last saved head position
        if (headPreferences.getHorizontal() != Integer.MIN_VALUE && headPreferences.getVertical() != Integer.MIN_VALUE) {
            switch (headPreferences.getHorizontal()) {
                case 0:
                    posX = -width;
                    break;
                case 1:
                    posX = screenWidth;
                    break;
            }

            posY = headPreferences.getVertical();
        }

        return super.isShowLocked();
    }

    @Override
    public boolean onDockChanged(boolean hidden) {
        // The position is stored only while the head is docked visibly and the preferences still
        // exist; after isDestroyLocked the holder is null and nothing is saved.
        if (headPreferencesHolder != null && !hidden) {
            // Side is 0 for the left half and 1 for the right; the stored vertical adds the hidden
            // share of the height back to posY, e.g. posY 300, height 100 and hiddenRatio 0.25
            // store 325.
            headPreferences.setHorizontal(isInLeftHalf() ? 0 : 1).setVertical(posY + (int) (height * hiddenRatio));
            headPreferencesHolder.save(headPreferences);
        }

        return super.onDockChanged(hidden);
    }

    @Override
    public void onRestoreState(Parcelable state) {
        super.onRestoreState(state);

        // A TextParcel carries a URL: it is loaded in the web view for the head's preview and
        // announced to the session with mayLaunchUrl so the browser can prefetch it.
        if (state instanceof TextParcel) {
            final TextParcel textParcel = (TextParcel) state;

            if (browserView != null) {
                browserView.loadUrl(textParcel.getText());
            }

            if (customTabsSession != null) {
                customTabsSession.mayLaunchUrl(Uri.parse(textParcel.getText()), null, null);
            }
        } else if (state instanceof EmptyParcel) {
            // bookmark the current page
            if (browserView != null && browserView.getSession() != null && bookmarkStore != null) {
                // The entry is filled from the web view's current session: color, host, title,
                // icon and URL, stamped with the current time.
                final BookmarkEntry bookmark = new BookmarkEntry();

                bookmark.setDate(Calendar.getInstance().getTime())
                        .setColor(browserView.getSession().getColor())
                        .setHost(browserView.getSession().getHost())
                        .setTitle(browserView.getSession().getTitle())
                        .setIcon(browserView.getSession().getIcon())
                        .setUrl(browserView.getSession().getUrl());

                // The toast is shown from the save callback, so it appears only once the store
                // reports a result.
                bookmarkStore.save(bookmark, new EntityCallback<BookmarkEntry>() {
                    @Override
                    public void onResult(final BookmarkEntry entry) {
                        Toasts.show(getContext(), R.string.bookmarks_saved);
                    }
                });
            }
        }
    }

    @Override
    public boolean onStyleApplied() {
        // The style is turned back into theme colors so that both images and the letter tile take
        // the same primary color.
        final ThemeSettings theme = StyleConverter.fromStyle(style);

        letterImage.setColoringBackground(theme.primaryColor);
        iconImage.setColoringBackground(theme.primaryColor);
        letterDrawable.setColor(theme.primaryColor, true);

        return super.onStyleApplied();
    }

    @Override
    public boolean consumeClick() {
        // Nothing is launched until the web view has a URL, but the click still counts as consumed
        // because true is returned either way.
        if (browserView != null && browserView.getUrl() != null) {
            // Every PendingIntent uses the head's id as request code and is updated, so each head
            // shares, bookmarks and backs up its own page.
            final PendingIntent actionShare = PendingIntent.getActivity(getContext(), (int) getWindowId(), new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, browserView.getUrl()).setType("text/plain"), PendingIntent.FLAG_UPDATE_CURRENT);
            // The bookmark item starts ChromeService with this head's id and an EmptyParcel, the
            // same parcel type onRestoreState treats as a bookmark request.
            final PendingIntent actionBookmark = PendingIntent.getService(getContext(), (int) getWindowId(), new Intent(context, ChromeService.class).setAction("com.cydera.flyper.UPDATE").putExtra("com.cydera.flyper.ID", getWindowId()).putExtra("com.cydera.flyper.DATA", new EmptyParcel()), PendingIntent.FLAG_UPDATE_CURRENT);
            // The action button opens the current URL in the backup package chosen in the redirect
            // preferences.
            final PendingIntent actionBackup = PendingIntent.getActivity(getContext(), (int) getWindowId(), IntentUtils.createPackageIntent(getContext(), redirectPreferences.getBackupPackage(), browserView.getUrl()), PendingIntent.FLAG_UPDATE_CURRENT);
            final CustomTabsIntent.Builder defaultBuilder;

            // With a session the tab reuses the warmed-up connection and its navigation callbacks;
            // without one those callbacks are not attached, so TAB_SHOWN and TAB_HIDDEN never
            // reach this head.
            if (customTabsSession != null) {
                defaultBuilder = new CustomTabsIntent.Builder(customTabsSession);
            } else {
                defaultBuilder = new CustomTabsIntent.Builder();
            }

            // The action icon is tinted with the dark action color only when the primary color is
            // not light, otherwise with 0. Animations follow the head's side: in the left half the
            // tab slides in from the left and the screen slides out right, and the exit mirrors
            // that with slide_in_right and slide_out_left.
            defaultBuilder.setToolbarColor(style.primaryColor)
                    .setSecondaryToolbarColor(style.primaryDarkColor)
                    .setShowTitle(true)
                    .addMenuItem(getResources().getString(R.string.action_share), actionShare)
                    .addMenuItem(getResources().getString(R.string.action_bookmark), actionBookmark)
                    .setActionButton(BitmapTint.tint(getContext(), BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launch_white_24dp), !ColorUtil.isLight(style.primaryColor) ? ColorUtil.getColor(getResources(), R.color.chrome_action_dark) : 0, PorterDuff.Mode.MULTIPLY), getResources().getString(R.string.action_backup), actionBackup).setStartAnimations(getContext(), isInLeftHalf() ? R.anim.slide_in_left : R.anim.slide_in_right, isInLeftHalf() ? R.anim.slide_out_right : R.anim.slide_out_left).setExitAnimations(getContext(), !isInLeftHalf() ? R.anim.slide_in_left : R.anim.slide_in_right, !isInLeftHalf() ? R.anim.slide_out_right : R.anim.slide_out_left).enableUrlBarHiding();

            final CustomTabsIntent tabsIntent = defaultBuilder.build();
            // The tab is started through OpenChrome with the URL, the built intent and its start
            // animation bundle rather than by launching the intent here.
            final LaunchParams launchParams = new LaunchParams().setUrl(browserView.getUrl()).setIntent(tabsIntent.intent).setExtras(tabsIntent.startAnimationBundle);
            OpenChrome.launch(getContext(), OpenChrome.class, launchParams);
        }

        return true;
    }

    @Override
    public boolean isDestroyLocked() {
        // Unbinding uses the connection before it is nulled below, so this step has to come first.
        CustomTabsHelper.unbind(getContext(), connection);

        if (browserView != null) {
            browserView.destroy();
        }

        // Nulling views and holders makes the null-guarded setters and getUrl harmless if
        // callbacks arrive after destroy.
        browserView = null;
        connection = null;
        customTabsClient = null;
        customTabsSession = null;

        headPreferencesHolder.release();
        headPreferencesHolder = null;
        headPreferences = null;

        chromePreferencesHolder.release();
        chromePreferencesHolder = null;
        chromePreferences = null;

        historyPreferencesHolder.release();
        historyPreferencesHolder = null;
        historyPreferences = null;

        redirectPreferencesHolder.release();
        redirectPreferencesHolder = null;
        redirectPreferences = null;

        bookmarkStore.close();
        bookmarkStore = null;

        percentView = null;

        return super.isDestroyLocked();
    }

    /**
     * Rebound's SpringConfig takes tension then friction, here 128 and 16.
     */
    @Override
    public com.facebook.rebound.SpringConfig createAnimation(final int type) {
        // When type is 1 a dedicated animation is used; other values keep the default.
        return type == 1 ? new com.facebook.rebound.SpringConfig(128.0, 16.0) : super.createAnimation(type);
    }

    public String getUrl() {
        // Returns null once the head is destroyed; otherwise whatever URL the web view reports,
        // which can also be null before any load.
        return browserView == null ? null : browserView.getUrl();
    }

    /**
     * Each setter checks its target for null, so web view callbacks arriving before onInit or
     * after destroy do nothing.
     */
    public void setIconBitmap(final Bitmap icon) {
        if (iconImage != null) {
            iconImage.setImageBitmap(icon);
        }
    }

    public void setIconVisibility(final int visibility) {
        if (iconImage != null) {
            iconImage.setVisibility(visibility);
        }
    }

    public void setLetter(final String letter) {
        if (letterDrawable != null) {
            letterDrawable.setText(letter);
        }
    }

    public void setLetterVisibility(final int visibility) {
        if (letterImage != null) {
            letterImage.setVisibility(visibility);
        }
    }

    public void setPercent(final int percent) {
        if (percentView != null) {
            percentView.setPercent(percent);
        }
    }

    /**
     * Builder that creates ChromeFlyer heads for the drag container machinery.
     */
    public static class ChromeFlyerFactory extends DragContainer.ContainerBuilder {

        public ChromeFlyerFactory(final Context context) {
            super(context);
        }

        @Override
        public OverlayWindow create(final Context context) {
            // The created head is also kept in container.
            return container = new ChromeFlyer(context);
        }

    }

}

/*
 * Robolectric tests that send links to Open and follow them into the floating head, its tab window
 * or popup, and custom tabs. Open turns each VIEW or SEND intent into a service start, and the
 * tests feed that start to TabService or ChromeService through onStartCommand. settle then
 * advances the main looper so animations and posted work finish. Windows are found among the
 * shadow window manager's views by an id they hold, and taps and drags are replayed as touch
 * events at the head's layout position. Preferences saved between steps change how the next head
 * shows its pages.
 */
package com.cydera.flyperlink.flyper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;
import androidx.recyclerview.widget.RecyclerView;

import com.cydera.b.notification.BaseNotificationService;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.activity.Open;
import com.cydera.flyperlink.activity.OpenChrome;
import com.cydera.flyperlink.activity.Permissions;
import com.cydera.flyperlink.database.EntityDatabase;
import com.cydera.flyperlink.flyper.service.ChromeService;
import com.cydera.flyperlink.flyper.service.TabService;
import com.cydera.flyperlink.preferences.HeadPreferences;
import com.cydera.flyperlink.preferences.WebPreferences;
import com.cydera.flyperlink.view.BrowserTab;
import com.cydera.flyperlink.view.ContentWebView;
import com.cydera.flyperlink.view.TabPager;
import com.cydera.ui.drawable.BadgeDrawable;
import com.cydera.ui.prefs.JsonPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Links opened from other apps, in the head bubble with its tab window or in a custom tab. */
@RunWith(RobolectricTestRunner.class)
public class OpenLinkTest {

    /**
     * The link most steps open; later steps add the b and c links on the same host.
     */
    static final String A = "https://example.com/a";

    final Application app = RuntimeEnvironment.getApplication();

    Intent open(Intent intent) {
        Robolectric.buildActivity(Open.class, intent).setup();
        // Returns the service start Open asked for, or null when it started none, as for text
        // without a link or when overlay permission is missing.
        return shadowOf(app).getNextStartedService();
    }

    Intent send(String text) {
        return open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    static void settle() {
        // Three seconds of simulated time lets animations and delayed posts on the main looper run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The shown window that holds a view with this id, or null. */
    View window(int id) {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            // Only visible windows count, so a hidden window reads as null, just as a removed one
            // does.
            if (view.findViewById(id) != null && view.getVisibility() == View.VISIBLE) return view;
        }
        return null;
    }

    static <T> T find(View view, Class<T> type) {
        // Depth-first search, including the view itself, that returns the first match in child
        // order or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The custom-tab head's page loads off screen, in no window. */
    static Object field(Object owner, Class<?> type, String name) throws Exception {
        // The field is looked up on the given declaring class, which may be a superclass of the
        // owner's class, and read after lifting access checks.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static void touch(View window, int action, int x, int y) {
        // Each event uses the current uptime as both its down time and its event time, with no
        // meta state.
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    static void tap(View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        // Down and up land at the same point, ten pixels in from the window's x and y, so they
        // form a tap and not a drag.
        touch(window, MotionEvent.ACTION_DOWN, params.x + 10, params.y + 10);
        touch(window, MotionEvent.ACTION_UP, params.x + 10, params.y + 10);
        settle();
    }

    <P> void save(Class<P> type, String name, String version, P preferences) {
        // The values are written under the given name and version, so the next head opened reads
        // them.
        new JsonPreference<P>(app, type, name, version) {
            @Override
            public void onValueChanged(P value) {
            }
        }.save(preferences);
    }

    String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void linkOpensInHeadBubbleWithTabs() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(A));
        // Without overlay permission, Open starts no service and sends the user to the Permissions
        // screen.
        assertNull(open(view));
        assertEquals(Permissions.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        // Shared text with no link is refused with a toast and no service start.
        assertNull(send("no link"));
        assertEquals(app.getString(R.string.status_invalid), toast());
        // Links of other schemes are passed on to other apps: mail as SENDTO, a phone number as
        // VIEW, and maps rewritten to a web maps address.
        String[][] links = {{"mailto:a@b.c", "SENDTO mailto:a@b.c"}, {"tel:1", "VIEW tel:1"}, {"maps:?q=x", "VIEW https://maps.google.com/maps?q=x"}};
        for (String[] link : links) {
            Open.launch(app, link[0]);
            // Open.launch starts Open itself; running that started activity produces the outside
            // intent that is checked next.
            Robolectric.buildActivity(Open.class, shadowOf(app).getNextStartedActivity()).setup();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals("android.intent.action." + link[1], started.getAction() + " " + started.getData());
        }

        // The service is built with the start intent Open produced; settle lets the head window
        // appear.
        TabService service = Robolectric.buildService(TabService.class, open(view)).create().startCommand(0, 1).get();
        settle();
        View head = window(R.id.badge);
        // Tapping the head opens the tab window, whose pager holds the first link.
        tap(head);
        TabPager pager = window(R.id.shadow).findViewById(R.id.pager);
        assertEquals(A, ((BrowserTab) pager.getChildAt(0)).getUrl());
        // A second shared link becomes a second page in the same pager.
        service.onStartCommand(send("https://example.com/b"), 0, 2);
        settle();
        assertEquals(2, pager.getAdapter().getCount());

        // The navbar's count opens the manager; one card of three closed leaves two, and the counts read 2.
        service.onStartCommand(send("https://example.com/c"), 0, 3);
        settle();
        View tabs = window(R.id.shadow);
        tabs.findViewById(R.id.action).performClick();
        settle();
        RecyclerView cards = tabs.findViewById(R.id.recycler);
        cards.getChildAt(1).findViewById(R.id.close).performClick();
        settle();
        assertEquals(2, cards.getChildCount());
        assertEquals("2", ((TextView) head.findViewById(R.id.badge)).getText().toString());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page's navbar count is read from the private count field of its BadgeDrawable.
            assertEquals(2, field(((ImageView) pager.getChildAt(i).findViewById(R.id.action)).getDrawable(), BadgeDrawable.class, "count"));
        }

        // Dropped on the trash at the bottom, the head goes; the undo brings both links back.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) head.getLayoutParams();
        // The drop point is the middle of the screen's width, thirty pixels above the bottom,
        // where the trash sits.
        int x = app.getResources().getDisplayMetrics().widthPixels / 2, y = app.getResources().getDisplayMetrics().heightPixels - 30;
        touch(head, MotionEvent.ACTION_DOWN, params.x + 10, params.y + 10);
        touch(head, MotionEvent.ACTION_MOVE, x, y);
        touch(head, MotionEvent.ACTION_MOVE, x, y);
        settle();
        touch(head, MotionEvent.ACTION_UP, x, y);
        settle();
        assertNull(window(R.id.badge));
        // The undo returns each link as its own service start, two here, and these are fed back to
        // the service.
        window(R.id.notify).findViewById(R.id.action).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 4);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 5);
        settle();
        assertEquals("2", ((TextView) window(R.id.badge).findViewById(R.id.badge)).getText().toString());

        // The foreground notification's content intent, replayed as a service start, removes the
        // head.
        service.onStartCommand(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent(), 0, 6);
        settle();
        assertNull(window(R.id.badge));

        // With no part tucked off screen the head rests on the edge; a tap slides it up and opens the tabs,
        // a second slides it back down.
        save(HeadPreferences.class, HeadPreferences.NAME, HeadPreferences.VERSION, HeadPreferences.getDefault(app).setOffset(0));
        service.onStartCommand(open(view), 0, 7);
        settle();
        head = window(R.id.badge);
        // The head's resting y is kept so the second tap can be checked to return it to exactly
        // that position.
        int rest = ((WindowManager.LayoutParams) head.getLayoutParams()).y;
        tap(head);
        assertNotNull(window(R.id.shadow));
        tap(head);
        assertEquals(rest, ((WindowManager.LayoutParams) head.getLayoutParams()).y);
        // The notification intent closes this head before the display mode changes.
        service.onStartCommand(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent(), 0, 8);
        settle();

        // In popup mode the tabs show in a popup window that holds the pager instead of in the tab
        // window with its shadow view.
        save(WebPreferences.class, WebPreferences.NAME, WebPreferences.VERSION, WebPreferences.getDefault(app).setMode(WebPreferences.MODE_POPUP));
        service.onStartCommand(open(view), 0, 7);
        settle();
        tap(window(R.id.badge));
        assertNull(window(R.id.shadow));
        // The popup is found by its pager, because it has no shadow view.
        View popup = window(R.id.pager);
        assertEquals(A, ((BrowserTab) ((ViewGroup) popup.findViewById(R.id.pager)).getChildAt(0)).getUrl());

        // In the popup a card's close tapped twice before the card goes closes that one tab only.
        service.onStartCommand(send("https://example.com/b"), 0, 8);
        settle();
        popup.findViewById(R.id.action).performClick();
        settle();
        // The second card belongs to the b link.
        View close = ((RecyclerView) popup.findViewById(R.id.recycler)).getChildAt(1).findViewById(R.id.close);
        close.performClick();
        close.performClick();
        settle();
        assertEquals(1, ((TabPager) popup.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void customTabBubbleOpensThroughOpenChromeAndBookmarks() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // AsyncTask work runs on the calling thread, so database writes finish before the checks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // bindService for the custom-tabs action returns false, so no browser session is
        // connected.
        shadowOf(app).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        // A fake browser resolves both the VIEW intent and the custom-tabs service action, so it
        // can serve as the custom-tab provider.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.serviceInfo = new ServiceInfo();
        browser.activityInfo.packageName = browser.serviceInfo.packageName = "org.example.browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("org.example.browser"), browser);
        save(WebPreferences.class, WebPreferences.NAME, WebPreferences.VERSION, WebPreferences.getDefault(app).setEngine(WebPreferences.ENGINE_CUSTOMTABS));

        ChromeService service = Robolectric.buildService(ChromeService.class).create().get();
        // The service's private map of heads is read from its base class. Collections.max with a
        // null comparator uses the keys' natural order, and the test takes the largest key as the
        // head just opened.
        Map<?, ?> heads = (Map<?, ?>) field(service, BaseNotificationService.class, "controllers");
        // Two heads; each one's tab shares and bookmarks its own page.
        for (String link : new String[] {A, "https://example.org/b"}) {
            service.onStartCommand(open(new Intent(Intent.ACTION_VIEW, Uri.parse(link))), 0, heads.size() + 1);
            settle();
            ChromeFlyer flyer = (ChromeFlyer) heads.get(Collections.max(heads.keySet(), null));
            ContentWebView page = (ContentWebView) field(flyer, ChromeFlyer.class, "browserView");
            // The page start is reported by hand so the head knows its URL.
            shadowOf(page).getWebViewClient().onPageStarted(page, link, null);
            // Tapping the head's root window starts OpenChrome, and running OpenChrome starts the
            // custom-tab intent checked next.
            tap(flyer.findView(R.id.letter).getRootView());
            Robolectric.buildActivity(OpenChrome.class, shadowOf(app).getNextStartedActivity()).setup();

            Intent tab = shadowOf(app).getNextStartedActivity();
            assertEquals("org.example.browser " + link, tab.getPackage() + " " + tab.getData());
            ArrayList<Bundle> items = tab.getParcelableArrayListExtra(CustomTabsIntent.EXTRA_MENU_ITEMS);
            assertEquals("Share Bookmark Open in browser", items.get(0).getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE) + " "
                    + items.get(1).getString(CustomTabsIntent.KEY_MENU_ITEM_TITLE) + " "
                    + tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE).getString(CustomTabsIntent.KEY_DESCRIPTION));

            // The share item's saved intent carries the head's own link as text, so two heads do
            // not mix up their pages.
            PendingIntent share = items.get(0).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
            assertEquals(link, shadowOf(share).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT));
            PendingIntent bookmark = items.get(1).getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
            // The bookmark item's saved intent is replayed as a service start, and a bookmark row
            // must then exist for this link.
            service.onStartCommand(shadowOf(bookmark).getSavedIntent(), 0, 3);
            settle();
            assertNotNull(new EntityDatabase.BookmarkDatabase(app).findByUrl(link, null));
        }
    }

    /** Picks the overflow menu's row, or with icon its header icon, in the tab window. */
    void menu(View tabs, int position, boolean icon) {
        tabs.findViewById(R.id.overflow).performClick();
        settle();
        ListView list = find(window(R.id.header), ListView.class);
        // For an icon, the first list row holds a header of images and position picks the child;
        // otherwise the row at that position is clicked with a null view.
        if (icon) ((ViewGroup) list.getChildAt(0).findViewById(R.id.header)).getChildAt(position).findViewById(R.id.image).performClick();
        else list.performItemClick(null, position, position);
        settle();
    }

    @Test
    public void pageInTabIsRecordedAndServedByItsMenuAndNavbar() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The head opens for A, and its start is run once.
        Robolectric.buildService(TabService.class, open(new Intent(Intent.ACTION_VIEW, Uri.parse(A)))).create().startCommand(0, 1).get();
        settle();
        View head = window(R.id.badge);
        tap(head);
        View tabs = window(R.id.shadow);
        ContentWebView web = find(tabs, ContentWebView.class);
        // Reporting a page start and a title is what records the history entry checked below, with
        // that title.
        shadowOf(web).getWebViewClient().onPageStarted(web, A, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Example");
        settle();
        assertEquals("Example", new EntityDatabase.HistoryDatabase(app).findByUrl(A, null).getTitle());

        // Menu row 2 bookmarks the page under its title, and a notice window is shown.
        menu(tabs, 2, false);
        assertEquals("Example", new EntityDatabase.BookmarkDatabase(app).findByUrl(A, null).getTitle());
        // Its notice, the last window, leaves key and back input to the tab window.
        var shown = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        View notice = shown.get(shown.size() - 1);
        assertEquals(app.getString(R.string.bookmarks_saved), ((TextView) notice.findViewById(R.id.text)).getText().toString());
        // The flags are masked so only FLAG_NOT_FOCUSABLE is tested.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, ((WindowManager.LayoutParams) notice.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Menu row 4 copies the page URL to the clipboard.
        menu(tabs, 4, false);
        assertEquals(A, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(web).pushEntryToHistory(A);
        shadowOf(web).pushEntryToHistory("https://example.com/b");
        // Two history entries and a step back leave a forward entry; header icon 0 then goes
        // forward and icon 3 reloads, once each.
        web.goBack();
        menu(tabs, 0, true);
        menu(tabs, 3, true);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        TextView input = tabs.findViewById(R.id.input);
        // A bare host loads with http added, and text with a space becomes a search with the words
        // percent-encoded.
        for (String[] text : new String[][] {{"example.org", "http://example.org"}, {"two words", "https://www.google.com/search?q=two%20words"}}) {
            input.setText(text[0]);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(text[1], shadowOf(web).getLastLoadedUrl());
        }

        // Menu row 3 starts an activity viewing the current URL.
        menu(tabs, 3, false);
        assertEquals(web.getUrl(), shadowOf(app).getNextStartedActivity().getDataString());
        tap(head);
        menu(tabs, 1, true);
        // Header icon 1 starts a chooser whose wrapped intent shares the current URL as text.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(web.getUrl(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

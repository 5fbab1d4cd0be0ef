/*
 * Walks the app's main screens in Robolectric: launch routing, the permissions screen, bookmarks,
 * the navigation drawer with history, and the intro. Each test starts activities through start,
 * which also idles the main looper. Activities the app starts are followed by taking their intents
 * from the application's queue, in the order the app sent them. Menus, dialogs and popups are
 * driven through shadows and through the window list from Phone. Entries are written straight into
 * the databases before the screen that shows them starts.
 */
package com.cydera.flyperlink;

import static com.cydera.flyperlink.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.amazon.device.iap.PurchasingService;
import com.cydera.flyperlink.activity.*;
import com.cydera.flyperlink.database.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shadow of the application; it holds the queue of activity intents the app has started.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        // Marks no product as owned, so a purchase from one test does not carry over.
        PurchasingService.markOwned();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    // Follows the activity that the app started.
    private <T extends Activity> T next(Class<T> type) throws Exception {
        // Takes the oldest started intent, which must name the expected class, and starts that
        // activity with the intent.
        Intent intent = app.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent).get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        idle();
    }

    private static void confirm(Activity activity, int item) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        // The dialog's action button confirms what the menu item asked for.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.action);
    }

    // Picks an item of the popup menu that the app shows last.
    private static void pick(int position) throws Exception {
        List<View> windows = Phone.windows();
        // The popup is the most recently added window; the loop descends through first children
        // until it reaches the ListView of items.
        View list = windows.get(windows.size() - 1);
        while (!(list instanceof ListView)) list = ((ViewGroup) list).getChildAt(0);
        ((ListView) list).performItemClick(null, position, 0);
        idle();
    }

    /**
     * Fills the entry through its chained setters, with the date given in milliseconds.
     */
    private static <E extends Entity> void save(EntityDatabase<E> database, E entry, String url, String title, long date) {
        entry.setUrl(url).setTitle(title).setDate(new Date(date));
        database.save(entry, null);
    }

    @Test
    public void launchGoesToPermissionsWithoutOverlayElseToBookmarksAndIntro() throws Exception {
        // Without the overlay permission, Loading goes to Permissions. With it, Loading goes to
        // Bookmarks, which then starts Intro because nothing has marked the intro seen yet.
        start(Loading.class, null);
        next(Permissions.class);
        ShadowSettings.setCanDrawOverlays(true);
        start(Loading.class, null);
        next(Bookmarks.class);
        next(Intro.class);
    }

    @Test
    public void permissionsAskForEachAndGoOnOnceOverlayIsGranted() throws Exception {
        ActivityController<Permissions> controller = start(Permissions.class, null);
        View root = controller.get().getWindow().getDecorView(), fab = root.findViewById(R.id.fab);
        // The fab starts shifted down while the overlay permission is not granted.
        assertTrue(fab.getTranslationY() > 0);
        click(root, R.id.overlay);
        Intent settings = app.getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.cydera.flyperlink", settings.getDataString());
        click(root, R.id.storage);
        // The storage row asks for a runtime permission with request code 11.
        assertEquals(11, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming makes the screen check the permission again; the fab then sits in
        // its place and leads on to Bookmarks.
        controller.pause().resume();
        assertEquals(0f, fab.getTranslationY(), 0f);
        fab.performClick();
        assertTrue(controller.get().isFinishing());
        next(Bookmarks.class);
    }

    @Test
    public void bookmarksOpenShareDeleteClearSearchAndBanner() throws Exception {
        var database = new EntityDatabase.BookmarkDatabase(RuntimeEnvironment.getApplication());
        save(database, new Entity.BookmarkEntry(), "https://a.example/", "Alpha", 1000);
        save(database, new Entity.BookmarkEntry(), "https://b.example/", "Beta", 2000);
        Bookmarks bookmarks = start(Bookmarks.class, null).get();
        View root = bookmarks.getWindow().getDecorView();
        AdapterView<?> grid = root.findViewById(R.id.grid);
        assertEquals(View.VISIBLE, root.findViewById(R.id.banner).getVisibility());
        // Bookmarks dated 1000 and 2000 are shown newest first, so Beta is the first cell.
        assertEquals("Beta", text(grid.getChildAt(0), R.id.text));

        // Drops intents queued while the screen started, so the next one read comes from the
        // click.
        app.clearNextStartedActivities();
        grid.performItemClick(null, 1, 0);
        assertEquals("https://a.example/", app.getNextStartedActivity().getDataString());
        click(grid.getChildAt(1), R.id.overflow);
        // The second popup item removes the second bookmark, Alpha; the first item on the
        // remaining bookmark shares its URL as text.
        pick(1);
        assertEquals(1, grid.getCount());
        click(grid.getChildAt(0), R.id.overflow);
        pick(0);
        assertEquals("https://b.example/", app.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        TextView input = root.findViewById(R.id.input);
        input.setText("example.com");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent open = app.getNextStartedActivity();
        assertEquals(Open.class.getName(), open.getComponent().getClassName());
        assertEquals("http://example.com", open.getDataString());
        input.setText("two words");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://www.google.com/search?q=two%20words", app.getNextStartedActivity().getDataString());
        for (String[] spoken : new String[][] {{"weather tomorrow", "https://www.google.com/search?q=weather%20tomorrow"}, {"example.net", "http://example.net"}}) {
            shadowOf(bookmarks).clickMenuItem(R.id.mic);
            Intent mic = app.getNextStartedActivity();
            // The recognizer result is handed back as if the speech activity had returned it. The
            // first result is then handled like typed input: a phrase is searched and a host is
            // opened.
            shadowOf(bookmarks).receiveResult(mic, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of(spoken[0]))));
            assertEquals(spoken[1], app.getNextStartedActivity().getDataString());
        }

        // Clearing empties the grid and shows the empty text.
        confirm(bookmarks, R.id.clear);
        assertEquals(0, grid.getCount());
        assertEquals(bookmarks.getString(R.string.bookmarks_empty), text(root.findViewById(R.id.empty), R.id.text));

        PurchasingService.markOwned("product.plus");
        // Once product.plus is owned, a newly started Bookmarks hides the banner.
        assertEquals(View.GONE, start(Bookmarks.class, null).get().findViewById(R.id.banner).getVisibility());
    }

    @Test
    public void drawerItemsStartTheirScreensAndHistoryGroupsSearchesOpensSwipesClearsAndDisables() throws Exception {
        var database = new EntityDatabase.HistoryDatabase(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        // Three history entries: one three days old, one a second old and one new.
        save(database, new Entity.HistoryEntry(), "https://a.example/", "Alpha news", now - 3 * 86400000L);
        save(database, new Entity.HistoryEntry(), "https://b.example/", "Beta", now - 1000);
        save(database, new Entity.HistoryEntry(), "https://c.example/", "Gamma", now);
        Bookmarks bookmarks = start(Bookmarks.class, null).get();
        app.clearNextStartedActivities();
        ListView drawer = bookmarks.findViewById(R.id.navigation).findViewById(R.id.list);
        Class<?>[] screens = {Donate.class, Friend.class, Changes.class, Integration.class, Redirect.class};
        for (int i = 0; i < 5; i++) {
            // Positions 3, 4, 5, 7 and 8 open the five screens in order; position 6 is not
            // clicked.
            drawer.performItemClick(null, i < 3 ? 3 + i : 4 + i, 0);
            assertEquals(screens[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
        }
        drawer.performItemClick(null, 1, 0);
        History history = next(History.class);
        ListView list = history.findViewById(R.id.list);
        // The three entries fill five rows of the history list.
        assertEquals(5, list.getCount());

        SearchView search = (SearchView) ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().findItem(R.id.searching).getActionView();
        search.setQuery("news", false);
        idle();
        // The filter leaves two rows for the one matching entry, Alpha news, whose row is position
        // 1.
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 0);
        assertEquals("https://a.example/", app.getNextStartedActivity().getDataString());
        search.setQuery("", false);
        idle();

        int[] at = new int[2];
        list.getLocationOnScreen(at);
        // A horizontal drag across row 1, 20 px below its top: down at x 10, then two moves and up
        // at x 700, each event 100 ms after the one before.
        float y = at[1] + list.getChildAt(1).getTop() + 20;
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time += 100, action, action == 0 ? 10 : 700, y, 0));
        }
        idle();
        // The swiped row is gone and Beta now sits in row 1.
        assertEquals(4, list.getCount());
        assertEquals("Beta", text(list.getChildAt(1), R.id.title));

        confirm(history, R.id.clear);
        assertEquals(0, list.getCount());
        assertEquals(history.getString(R.string.history_empty), text(history.findViewById(R.id.empty), R.id.text));

        save(database, new Entity.HistoryEntry(), "https://a.example/", "Alpha", now);
        shadowOf(history).clickMenuItem(R.id.disable);
        idle();
        // Disabling history also deletes the entry saved just before, and the empty view shows the
        // disabled message.
        assertTrue(database.isEmpty(null, null));
        assertEquals(history.getString(R.string.history_disabled), text(history.findViewById(R.id.empty), R.id.text));
    }

    @Test
    public void introStepsAndSkipOrFinishMarkItSeen() throws Exception {
        // Pass 0 steps forward, back and forward to the last page and finishes there; pass 1 skips
        // from the first page.
        for (int skip = 0; skip < 2; skip++) {
            // Clearing the default preferences file makes the intro count as unseen on each pass.
            RuntimeEnvironment.getApplication().getSharedPreferences("com.cydera.flyperlink_preferences", 0).edit().clear().commit();
            Intro intro = start(Intro.class, null).get();
            View root = intro.getWindow().getDecorView();
            assertEquals("Skip", text(root, R.id.left));
            if (skip == 0) {
                click(root, R.id.right);
                assertEquals("Back", text(root, R.id.left));
                click(root, R.id.left);
                assertEquals("Skip", text(root, R.id.left));
                click(root, R.id.right);
                click(root, R.id.right);
                // Three steps forward and one back leave the intro on its third page, where the
                // right button reads Finish.
                assertEquals("Finish", text(root, R.id.right));
            }
            click(root, skip == 0 ? R.id.right : R.id.left);
            assertTrue(intro.isFinishing());
            start(Bookmarks.class, null);
            // With the intro seen, a new Bookmarks starts no activity, unlike in the first launch
            // test.
            assertNull(app.getNextStartedActivity());
        }
    }
}

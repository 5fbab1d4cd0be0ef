/*
 * Shows the stored browsing history as a searchable list where rows can be swiped away, inside the
 * drawer navigation. onCreate wires up the preferences, the ad banner, the list and its adapter,
 * and then starts the loader. Every later change goes through reload, which restarts the loader:
 * search text, resume, the disable toggle, clearing and deletions. onCreateLoader then rebuilds
 * the query from the adapter's current search text and the enabled flag. onLoadFinished hands the
 * new cursor to the adapter and closes the one it replaces. Each load also resets the empty view's
 * texts and action to match one of three states: history disabled, no titled entries at all, or a
 * search with no matches.
 */
package com.cydera.flyperlink.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.activity.drawer.DrawerActivity;
import com.cydera.flyperlink.adapter.HistoryAdapter;
import com.cydera.advertise.AdvertiseType;
import com.cydera.advertise.Banner;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.database.Entity;
import com.cydera.flyperlink.database.EntityDatabase;
import com.cydera.flyperlink.preferences.HistoryPreferences;
import com.cydera.flyperlink.view.Empty;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.adapter.DismissibleAdapter;
import com.cydera.ui.dialog.DialogBuilder;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.swipe.SwipeDismissTouchListener;
import com.cydera.ui.widget.Toasts;

import java.util.ArrayList;
import java.util.List;

public class History extends DrawerActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Taken from the class hash. The initLoader, restartLoader and destroyLoader calls in this
     * class all pass this value, so they all address the same loader.
     */
    public static final int LOADER_ID = History.class.hashCode();

    private Empty emptyView;
    private EntityDatabase.HistoryDatabase database;
    private JsonPreference<HistoryPreferences> preferencesHolder;
    /**
     * Working copy of the history settings. The holder's onValueChanged replaces it. The menu, the
     * loader and the empty view all read isEnabled from it.
     */
    private HistoryPreferences preferences;
    private HistoryAdapter adapter;

    private Banner banner;
    /**
     * Assigned only in onCreateOptionsMenu. The empty view's enable action unchecks it.
     */
    private MenuItem disableItem;

    public static void start (Context context) {
        context.startActivity(new Intent(context, History.class));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate (Bundle saved) {
        super.onCreate(saved);

        Analytics.send(new Analytics.AnalyticsBuilder()
                .setApplication(getApplication())
                .setName(getClass().getName()));

        // The holder's change callback swaps in the new settings object. The next statement reads
        // the stored value once, falling back to the defaults.
        this.preferencesHolder = new JsonPreference<HistoryPreferences>(this, HistoryPreferences.class, ".HistoryPreferences", "v1") {
            @Override
            public void onValueChanged (HistoryPreferences preferences) {
                History.this.preferences = preferences;
            }
        };

        this.preferences = preferencesHolder.loadOrDefault(HistoryPreferences.getDefault(this));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.history);
        }

        navigation.select(3, false);

        banner = (Banner) findViewById(R.id.banner);
        assert banner != null;

        banner.setType(AdvertiseType.GOOGLE).init("ca-app-pub-0000000000000000/0000000000", "ca-app-pub-0000000000000000/0000000000");

        // The ad is loaded only when none of the four listed products has been purchased.
        // onPurchaseChanged applies the same test later to show or hide the banner.
        if (!ecommerce.isPurchased("product.plus") &&
                !ecommerce.isPurchased("product.donate.coffee") &&
                !ecommerce.isPurchased("product.donate.drink") &&
                !ecommerce.isPurchased("product.donate.cigarettes")) {
            banner.load();
        }

        emptyView = (Empty) findViewById(R.id.empty);
        emptyView.tintBackground(coloring.primaryColor);

        database = new EntityDatabase.HistoryDatabase(this);

        adapter = new HistoryAdapter(this);
        adapter.setTheme(coloring);

        ListView listView = (ListView) findViewById(R.id.list);
        // The Empty view replaces the list whenever the adapter has no rows. onCreateLoader sets
        // its texts and action on every load.
        listView.setEmptyView(emptyView);
        listView.setSelector(BackgroundDrawables.createSelector(Color.TRANSPARENT, ColorUtil.getColor(getResources(), R.color.black_pressed)));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> adapterView, View view, int position, long id) {
                // List positions and cursor positions differ in this adapter, so the tapped row is
                // mapped to its cursor row before the entry is read.
                position = adapter.getCursorPosition(position);

                // SECTION marks a list row without a cursor row behind it
                if (position != DismissibleAdapter.SECTION && adapter.getCursor().moveToPosition(position)) {
                    Entity.HistoryEntry entry = Entity.HistoryEntry.fromCursor(adapter.getCursor());

                    // Entries without a URL are ignored. If no activity can be started for the
                    // URI, the exception is caught and an error toast is shown instead.
                    if (entry != null && entry.getUrl() != null) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.getUrl())));
                        } catch (Exception e) {
                            Toasts.show(History.this, R.string.status_error);
                        }
                    }
                }
            }
        });

        // Swipes act on the child view with id swipeable. The list positions of dismissed rows are
        // passed to deleteItems.
        listView.setOnTouchListener(new SwipeDismissTouchListener(listView) {
            @Override
            public int getSwipeViewId () {
                return R.id.swipeable;
            }

            @Override
            public void onDismissed (ListView listView, List<Integer> dismissedPositions) {
                deleteItems(dismissedPositions);
            }

            @Override
            public void onListScroll (int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling switches icon loading to asynchronous. Searches, finished loads and
                // deletions switch synchronous loading back on.
                adapter.setLoadIconsSync(false);
            }
        });

        // initLoader reuses a live loader with this id, or else creates one through
        // onCreateLoader.
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(R.menu.activity_history, menu);

        disableItem = menu.findItem(R.id.disable);
        // The item means "disabled", so it is checked exactly when isEnabled is false.
        disableItem.setChecked(!preferences.isEnabled());

        final SearchView searchView = (SearchView) menu.findItem(R.id.searching).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit (String s) {
                // Returning false leaves submit to the SearchView's default handling. Filtering
                // already happens on every text change below.
                return false;
            }

            @Override
            public boolean onQueryTextChange (String query) {
                if (adapter != null) {
                    // The submitted query is stored on the adapter with setQuery;
                    // onCreateLoader reads it back through getQuery() to build the LIKE filter.
                    adapter.setQuery(query);
                    adapter.setLoadIconsSync(true);
                    adapter.notifyDataSetChanged();

                    // The query must be set on the adapter before this call, because the restarted
                    // loader reads it in onCreateLoader.
                    reload();

                    return true;
                }

                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose () {
                if (adapter != null) {
                    // A null query makes onCreateLoader fall back to the unfiltered "title NOT
                    // NULL" selection. Returning false lets the SearchView also perform its
                    // default close.
                    adapter.setQuery(null);
                    adapter.setLoadIconsSync(false);

                    reload();
                }

                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        if (item.getItemId() == R.id.disable) {
            // The check is flipped first and enabled is derived as its inverse. For example,
            // checking the item saves enabled = false.
            item.setChecked(!item.isChecked());

            preferences.setEnabled(!item.isChecked());
            preferencesHolder.save(preferences);

            // Disabling also deletes every stored entry. The reload runs in the deletion callback,
            // so the new query sees the emptied table.
            if (!preferences.isEnabled()) {
                database.deleteAll(new EntityDatabase.BoolCallback() {
                    @Override
                    public void onComplete (boolean success) {
                        reload();
                    }
                });
            } else {
                reload();
            }

            return true;
        } else if (item.getItemId() == R.id.refresh) {
            reload();

            return true;
        } else if (item.getItemId() == R.id.clear) {
            // Clearing asks for confirmation first. Only the action button deletes all entries and
            // then reloads; dismissing does nothing.
            new DialogBuilder(this)
                    .setTitle(R.string.history_clear)
                    .setSubtitle(R.string.history_clear_description)
                    .setActionText(R.string.action_clear)
                    .setDismissText(R.string.action_cancel)
                    .setButtonTextColor(coloring.accentColor)
                    .setListener(new DialogBuilder.DialogCallback() {
                        @Override
                        public void onAction() {
                            History.this.database.deleteAll(new EntityDatabase.BoolCallback() {
                                @Override
                                public void onComplete (boolean success) {
                                    reload();
                                }
                            });
                        }

                        @Override
                        public void onDismiss() {

                        }
                    }).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume () {
        super.onResume();

        banner.resume();
        // Each resume re-runs the query, so the list shows the table's current contents.
        reload();
    }

    @Override
    protected void onPause () {
        super.onPause();

        banner.pause();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();

        banner.destroy();
        // Releases the banner and the database helper, then destroys this activity's loader.
        database.close();

        LoaderManager.getInstance(this).destroyLoader(LOADER_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader (int id, Bundle args) {
        // Besides building the loader, this picks the empty view's state. When history is
        // disabled, the empty view offers an enable action instead of loading anything special.
        if (!preferences.isEnabled()) {
            emptyView.setTitle(R.string.history_disabled);
            emptyView.setSubtitle(R.string.history_disabled_description);

            emptyView.setActionText(R.string.action_enable);
            emptyView.setOnEmptyActionListener(new Empty.EmptyActionListener() {
                @Override
                public void onAction () {
                    // Does the same as unchecking the disable menu item: it updates the item,
                    // saves enabled = true and reloads.
                    disableItem.setChecked(false);

                    preferences.setEnabled(true);
                    preferencesHolder.save(preferences);

                    reload();
                }
            });
        } else {
            // The callback's flag reports whether the table is empty under the base "title NOT
            // NULL" filter. If it is, the empty view shows the "history empty" text with a link to
            // Intro. Otherwise an empty list must come from a search that matched nothing, so the
            // "no result" text is shown without an action.
            database.isEmpty("title NOT NULL", new EntityDatabase.BoolCallback() {
                @Override
                public void onComplete (boolean success) {
                    if (success) {
                        emptyView.setTitle(R.string.history_empty);
                        emptyView.setSubtitle(R.string.history_empty_description);

                        emptyView.setActionText(R.string.intro);
                        emptyView.setOnEmptyActionListener(new Empty.EmptyActionListener() {
                            @Override
                            public void onAction () {
                                Intro.start(History.this);
                            }
                        });
                    } else {
                        emptyView.setTitle(R.string.history_no_result);
                        emptyView.setSubtitle(R.string.history_no_result_description);

                        emptyView.setActionText((String) null);
                        emptyView.setOnEmptyActionListener(null);
                    }
                }
            });
        }

        String selection;
        String[] selectionArgs;

        // Example: the query "news" gives the argument "%news%" twice, which matches rows whose
        // title or URL contains "news". An empty or null query selects every titled row. Either
        // way, rows come newest first by date.
        if (TextUtils.isEmpty(adapter.getQuery())) {
            selection = "title NOT NULL";
            selectionArgs = null;
        } else {
            selection = "title NOT NULL AND (title LIKE ? OR url LIKE ?)";
            selectionArgs = new String[] { "%" + adapter.getQuery() + "%", "%" + adapter.getQuery() + "%"};
        }

        // The content URI is null because loadInBackground is overridden. It queries the "history"
        // table directly, on the loader's background thread, using the projection, selection,
        // arguments and sort order passed to the constructor.
        return new CursorLoader(this, null, Entity.HistoryEntry.COLUMNS, selection, selectionArgs, "date DESC") {
            @Override
            public Cursor loadInBackground() {
                return database.getReadableDatabase().query(
                        "history",
                        getProjection(),
                        getSelection(),
                        getSelectionArgs(),
                        null,
                        null,
                        getSortOrder(),
                        null
                );
            }
        };
    }

    @Override
    public void onLoadFinished (Loader<Cursor> loader, Cursor data) {
        adapter.setLoadIconsSync(true);

        // swapCursor returns the cursor it replaces, and that cursor is closed here.
        Cursor old = adapter.swapCursor(data);

        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onLoaderReset (Loader<Cursor> loader) {
        // On reset the adapter drops its cursor, and the cursor it held is closed.
        Cursor old = adapter.swapCursor(null);

        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onPurchaseChanged () {
        // Only toggles the banner's visibility. The banner is loaded only in onCreate.
        if (!ecommerce.isPurchased("product.plus") &&
                !ecommerce.isPurchased("product.donate.coffee") &&
                !ecommerce.isPurchased("product.donate.drink") &&
                !ecommerce.isPurchased("product.donate.cigarettes")) {
            banner.setVisibility(View.VISIBLE);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentLayoutId () {
        return R.layout.activity_history;
    }

    @Override
    protected int getDefaultColoringId () {
        return 6;
    }

    @Override
    protected Toolbar createToolbar () {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Restarts rather than inits the loader, so onCreateLoader runs again with the current query
     * and enabled flag. Every refresh in this class goes through here.
     */
    public void reload () {
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
    }

    /**
     * Removes the rows on screen first, then in the database. It copies the adapter's cursor into
     * a MatrixCursor without the dismissed rows and shows that copy at once. It then deletes those
     * rows by _id and reloads once the deletion reports back. Example: if the dismissed rows map
     * to cursor positions 2 and 5, every other row is copied, and the _ids at positions 2 and 5
     * are collected and deleted.
     */
    public void deleteItems (List<Integer> dismissedPositions) {
        List<Integer> positions = new ArrayList<>();
        ArrayList<Long> ids = new ArrayList<>();

        // Dismissed positions are list positions. They are mapped to cursor positions so they can
        // be compared with getPosition below.
        for (int position : dismissedPositions) {
            positions.add(adapter.getCursorPosition(position));
        }

        adapter.setLoadIconsSync(true);

        MatrixCursor cursor = new MatrixCursor(Entity.HistoryEntry.COLUMNS);

        // If the cursor is empty, moveToFirst fails, so nothing is copied and no ids are
        // collected.
        if (adapter.getCursor().moveToFirst()) {
            do {
                if (!positions.contains(adapter.getCursor().getPosition())) {
                    cursor.addRow(Entity.HistoryEntry.toRow(adapter.getCursor()));
                } else {
                    ids.add(adapter.getCursor().getLong(adapter.getCursor().getColumnIndex("_id")));
                }
            } while (adapter.getCursor().moveToNext());
        }

        Cursor old = adapter.swapCursor(cursor);

        if (old != null) {
            old.close();
        }

        // The reload runs whatever the outcome, so the list is rebuilt from the table either way.
        database.deleteByIds(ids, new EntityDatabase.BoolCallback() {
            @Override
            public void onComplete (boolean success) {
                reload();
            }
        });
    }
}

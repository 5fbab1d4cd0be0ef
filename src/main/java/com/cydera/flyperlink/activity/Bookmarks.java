/*
 * Shows saved bookmarks newest first in a grid and lets the user open, share, delete or clear
 * them, or type or speak a new address into the navbar. The bookmark database, opened in onCreate,
 * feeds a loader whose background query bypasses any content provider; the loader's cursor
 * replaces the adapter's on every load. Delete, clear, refresh and onResume all call reload, which
 * restarts that same loader, so the grid is re-queried after each change. Navbar text and speech
 * results both become either a parsed URL or a web search passed to Open.launch. A banner ad is
 * loaded and shown only while none of four products is purchased.
 */
package com.cydera.flyperlink.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.activity.drawer.DrawerActivity;
import com.cydera.flyperlink.adapter.BookmarkAdapter;
import com.cydera.advertise.AdvertiseType;
import com.cydera.advertise.Banner;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.database.Entity.BookmarkEntry;
import com.cydera.flyperlink.database.EntityDatabase.BookmarkDatabase;
import com.cydera.flyperlink.database.EntityDatabase.BoolCallback;
import com.cydera.flyperlink.util.UrlUtils;
import com.cydera.flyperlink.view.Empty;
import com.cydera.ui.dialog.DialogBuilder;
import com.cydera.ui.widget.Navbar;
import com.cydera.ui.widget.Toasts;

public class Bookmarks extends DrawerActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * initLoader in onCreate, restartLoader in reload and destroyLoader in onDestroy all use this
     * id, so all three act on one loader; the class hash code stays fixed while the process runs.
     */
    public static final int LOADER_ID = Bookmarks.class.hashCode();

    /**
     * Opened in onCreate and closed in onDestroy; the delete callbacks, the emptiness check and
     * the loader's background query all go through it.
     */
    private BookmarkDatabase database;

    private BookmarkAdapter adapter;

    private Banner banner;

    private Empty empty;

    private Navbar navbar;

    public static void start(final Context context) {
        final Intent intent = new Intent(context, Bookmarks.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_bookmarks;
    }

    @Override
    protected int getDefaultColoringId() {
        return 6;
    }

    @Override
    protected Toolbar createToolbar() {
        return (Navbar) findViewById(R.id.navbar);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackScreen(new Analytics.AnalyticsBuilder().setContext(getApplication())
                .setScreen(getClass().getName()));

        // Starts Intro on top of this screen when the preference check returns false; the rest of
        // onCreate still runs either way.
        if (!preferences.isIntro()) {
            Intro.start(this);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.bookmarks);
        }

        navigation.select(2, false);

        // The same navbar view is the toolbar returned by createToolbar; onSubmit below turns
        // submitted text into a URL or a search.
        navbar = (Navbar) findViewById(R.id.navbar);
        navbar.setText(getString(R.string.bookmarks_url));
        navbar.setCallback(new Navbar.Callback() {

            @Override
            public void onFocus() {

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onSubmit(final String value) {
                if (!TextUtils.isEmpty(value)) {
                    // A non-null parse result counts as a URL and is both shown in the bar and
                    // opened; empty input is ignored entirely.
                    if (UrlUtils.parse(value, true) != null) {
                        navbar.setText(UrlUtils.parse(value, true));
                        Open.launch(Bookmarks.this, UrlUtils.parse(value, true));

                    } else {
                        // Not a URL: search for the text instead
                        navbar.setText(value);
                        // For the input cats and dogs, Uri.encode gives cats%20and%20dogs, so the
                        // URL ends in search?q=cats%20and%20dogs before normalize runs.
                        Open.launch(Bookmarks.this,
                                UrlUtils.normalize("https://www.google.com/search?q=" + Uri.encode(value)));
                    }
                }
            }

        });

        banner = (Banner) findViewById(R.id.banner);
        banner.setType(AdvertiseType.GOOGLE).init("YOUR_BANNER_AD_UNIT_ID", "YOUR_BANNER_AD_UNIT_ID");
        // The banner loads only when none of the four products is purchased; owning any one of
        // them skips the load.
        if (!ecommerce.isPurchased("product.plus")
                && !ecommerce.isPurchased("product.donate.coffee")
                && !ecommerce.isPurchased("product.donate.drink")
                && !ecommerce.isPurchased("product.donate.cigarettes")) {
            banner.load();
        }

        database = new BookmarkDatabase(this);

        // The anonymous subclass supplies the delete and share actions the adapter calls for a
        // row; a null entry makes either action do nothing.
        adapter = new BookmarkAdapter(this) {

            @Override
            public void deleteBookmark(final BookmarkEntry entry) {
                if (entry != null) {
                    // The delete reports back through the callback, and the list reloads whatever
                    // the result, so the grid is re-queried even when nothing was deleted.
                    database.deleteById(entry.getId(), new BoolCallback() {

                        @Override
                        public void onComplete(final boolean result) {
                            Bookmarks.this.reload();
                        }

                    });
                }
            }

            @Override
            public void shareBookmark(final BookmarkEntry entry) {
                if (entry != null) {
                    // Only the bookmark URL is shared, as plain text; the title is not included.
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, entry.getUrl());
                    intent.setType("text/plain");
                    Bookmarks.this.startActivity(intent);
                }
            }

        };

        empty = (Empty) findViewById(R.id.empty);
        // assert only runs when assertions are enabled, so in a normal build a missing view fails
        // at the next line instead.
        assert empty != null;
        empty.tintBackground(coloring.primaryColor);

        final GridView grid = (GridView) findViewById(R.id.grid);
        assert grid != null;
        // The grid shows this view whenever the adapter has no rows; the texts set in
        // onCreateLoader's empty check appear here.
        grid.setEmptyView(empty);
        grid.setAdapter(adapter);
        grid.setScrollingCacheEnabled(true);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                    final long id) {
                // The row is read back from the adapter's cursor at the clicked position, not from
                // the view; if moveToPosition fails, nothing opens.
                final Cursor cursor = ((CursorAdapter) parent.getAdapter()).getCursor();
                if (cursor.moveToPosition(position)) {
                    final BookmarkEntry entry = BookmarkEntry.fromCursor(cursor);
                    if (entry != null && entry.getUrl() != null) {
                        // ACTION_VIEW hands the URL to whatever app handles it, unlike the navbar
                        // path, which goes through Open.launch.
                        Bookmarks.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry
                                .getUrl())));
                    }
                }
            }

        });

        // The first call builds the loader through onCreateLoader; reload later restarts it under
        // the same id.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_bookmarks, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Request code 7 is the value onActivityResult checks for; if no app can handle the speech
        // intent, an error toast is shown instead.
        if (item.getItemId() == R.id.mic) {
            final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            try {
                startActivityForResult(intent, 7);
            } catch (final ActivityNotFoundException exception) {
                Toasts.show(this, R.string.status_error);
            }

        } else if (item.getItemId() == R.id.refresh) {
            reload();

        } else if (item.getItemId() == R.id.clear) {
            // Clearing needs confirmation: deleteAll runs only from the dialog action and is
            // followed by a reload, while dismissing changes nothing.
            new DialogBuilder(this).setTitle(R.string.bookmarks_clear)
                    .setSubtitle(R.string.bookmarks_clear_description).setActionText(R.string.action_clear)
                    .setDismissText(R.string.action_cancel).setButtonTextColor(coloring.accentColor)
                    .setListener(new DialogBuilder.DialogCallback() {

                @Override
                public void onAction() {
                    database.deleteAll(new BoolCallback() {

                        @Override
                        public void onComplete(final boolean result) {
                            Bookmarks.this.reload();
                        }

                    });
                }

                @Override
                public void onDismiss() {

                }

            }).show();

        } else {
            // Unhandled items return false, so the selection is not consumed here.
            return false;
        }

        return true;
    }

    // Receives the speech recognition result and opens it as a URL or a search
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && (requestCode == 7 || resultCode == RESULT_OK)) {
            // Only the first entry of EXTRA_RESULTS is used, and only when that list is present
            // and non-empty.
            if (data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS) != null
                    && !data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).isEmpty()) {
                // The top recognition result replaces the navbar text; the text set in onCreate is
                // only a hint.
                navbar.appendText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                        .get(0));

                // setText keeps the text only as a hint, so the spoken text is kept here first.
                final String value = navbar.getText();

                // From here the handling matches onSubmit, except that the bar shows the
                // normalized text rather than the parse result.
                if (!TextUtils.isEmpty(value)) {
                    if (UrlUtils.parse(value, true) != null) {
                        navbar.setText(UrlUtils.normalize(value));
                        Open.launch(Bookmarks.this, UrlUtils.parse(value, true));

                    } else {
                        navbar.setText(value);
                        Open.launch(Bookmarks.this,
                                UrlUtils.normalize("https://www.google.com/search?q=" + Uri.encode(value)));
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter cache is cleared and the loader restarted on every resume, so bookmarks
        // saved from other screens appear when the user returns.
        adapter.clearCache();
        banner.resume();

        reload();
    }

    @Override
    protected void onPause() {
        super.onPause();
        banner.pause();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner, database and loader that onCreate set up.
        banner.destroy();
        database.close();
        getSupportLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // The empty-state texts and the Intro action are set only when no bookmark with a title
        // exists; the check uses the same selection as the query below.
        database.isEmpty("title NOT NULL", new BoolCallback() {

            @Override
            public void onComplete(final boolean result) {
                if (result) {
                    empty.setTitle(R.string.bookmarks_empty);
                    empty.setSubtitle(R.string.bookmarks_empty_description);
                    empty.setActionText(R.string.intro);
                    empty.setOnEmptyActionListener(new Empty.EmptyActionListener() {

                        @Override
                        public void onAction() {
                            Intro.start(Bookmarks.this);
                        }

                    });
                }
            }

        });

        // The null URI is never used, because loadInBackground is overridden; the projection,
        // selection and sort set here are read back through the getters, giving titled bookmarks
        // ordered by date, newest first.
        return new CursorLoader(this, null, BookmarkEntry.COLUMNS, "title NOT NULL", null,
                "date DESC") {

            // Queries the bookmarks table directly instead of going through a content provider
            @Override
            public Cursor loadInBackground() {
                return database.getReadableDatabase().query("bookmarks", getProjection(), getSelection(),
                        getSelectionArgs(), null, null, getSortOrder(), null);
            }

        };
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // swapCursor returns the previous cursor without closing it, so it is closed here.
        final Cursor cursor = adapter.swapCursor(data);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // On reset the adapter is emptied and its last cursor closed, so the grid keeps no
        // reference to released data.
        final Cursor cursor = adapter.swapCursor(null);
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Restarting drops the current load and calls onCreateLoader again, which also repeats the
     * empty check.
     */
    public void reload() {
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onPurchaseChanged() {
        // This shows or hides an already loaded banner; it does not call load, so a banner not
        // loaded in onCreate stays blank when shown.
        if (!ecommerce.isPurchased("product.plus")
                && !ecommerce.isPurchased("product.donate.coffee")
                && !ecommerce.isPurchased("product.donate.drink")
                && !ecommerce.isPurchased("product.donate.cigarettes")) {
            banner.setVisibility(View.VISIBLE);

        } else {
            banner.setVisibility(View.GONE);
        }
    }

}

/*
 * Checks that saving a bookmark whose URL is already stored updates that row instead of adding
 * one, and that lookups by id or URL close their SQLite cursors. StrictMode's leaked-SQLite check
 * reports each cursor found unclosed at finalization to a listener. The listener keeps only the
 * reports whose message holds a parameterized where clause.
 */
package com.cydera.flyperlink.database;

import static org.junit.Assert.assertEquals;

import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.os.strictmode.Violation;

import com.cydera.flyperlink.database.Entity.BookmarkEntry;
import com.cydera.flyperlink.database.EntityDatabase.BookmarkDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntityDatabaseTest {

    private static BookmarkEntry entry(String url, String title) {
        BookmarkEntry entry = new BookmarkEntry();
        // The fixed date keeps the two entries alike except for their title.
        entry.setUrl(url).setDate(new Date(1000)).setTitle(title);
        return entry;
    }

    @Test
    public void aKnownUrlUpdatesItsRowAndLookupsCloseTheirCursors() {
        // Cursors of the lookups by id or url that are found unclosed when collected.
        List<Violation> leaks = new CopyOnWriteArrayList<>();
        // Runnable::run delivers each violation at once on the reporting thread, and the
        // copy-on-write list tolerates that thread adding while the test reads.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run, leak -> {
            if (leak instanceof SqliteObjectLeakedViolation && leak.getMessage().contains(" = ?")) leaks.add(leak);
        }).build());
        BookmarkDatabase database = new BookmarkDatabase(RuntimeEnvironment.getApplication());

        BookmarkEntry first = database.save(entry("https://example.com/", null), null);
        // The second save uses the same URL with a title; it must return the first row's id, and
        // the stored title must change.
        BookmarkEntry saved = database.save(entry("https://example.com/", "Example"), null);
        assertEquals(first.getId(), saved.getId());
        assertEquals("Example", database.findById(first.getId(), null).getTitle());

        // The first collection only queues the finalizers that report a cursor left open.
        for (int i = 0; i < 2; i++) {
            System.gc();
            System.runFinalization();
        }
        // The policy is reset before the assertion, so a failing check does not leave the leak
        // detector installed.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        assertEquals(List.of(), leaks);
    }
}

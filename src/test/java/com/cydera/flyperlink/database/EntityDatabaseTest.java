package com.cydera.flyperlink.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydera.flyperlink.database.Entity.BookmarkEntry;
import com.cydera.flyperlink.database.EntityDatabase.BookmarkDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EntityDatabaseTest {

    private static BookmarkEntry entry(String url, String title) {
        BookmarkEntry entry = new BookmarkEntry();
        entry.setUrl(url).setDate(new Date(1000)).setTitle(title);
        return entry;
    }

    @Test
    public void savesFindsAndDeletesRows() {
        BookmarkDatabase database = new BookmarkDatabase(RuntimeEnvironment.getApplication());

        BookmarkEntry first = database.save(entry("https://example.com/", null), null);
        assertTrue(database.isEmpty("title NOT NULL", null));

        // a known url updates its row
        BookmarkEntry saved = database.save(entry("https://example.com/", "Example"), null);
        assertEquals(first.getId(), saved.getId());
        assertEquals("Example", database.findById(first.getId(), null).getTitle());
        assertFalse(database.isEmpty("title NOT NULL", null));

        BookmarkEntry other = database.save(entry("https://example.org/", "Other"), null);
        assertEquals(other.getId(), database.findByUrl("https://example.org/", null).getId());

        assertTrue(database.deleteById(other.getId(), null));
        assertNull(database.findByUrl("https://example.org/", null));
        assertFalse(database.isEmpty(null, null));

        assertTrue(database.deleteAll(null));
        assertTrue(database.isEmpty(null, null));
    }
}

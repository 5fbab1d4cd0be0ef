package com.cydera.flyperlink.database;

import static org.junit.Assert.assertEquals;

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
    public void aKnownUrlUpdatesItsRow() {
        BookmarkDatabase database = new BookmarkDatabase(RuntimeEnvironment.getApplication());

        BookmarkEntry first = database.save(entry("https://example.com/", null), null);
        BookmarkEntry saved = database.save(entry("https://example.com/", "Example"), null);
        assertEquals(first.getId(), saved.getId());
        assertEquals("Example", database.findById(first.getId(), null).getTitle());
    }
}

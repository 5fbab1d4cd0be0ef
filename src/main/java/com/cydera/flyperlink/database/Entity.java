package com.cydera.flyperlink.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.Date;

/**
 * Abstract base class for database models.
 */
public abstract class Entity implements BaseColumns {
    /**
     * Null until the row has been stored; the database layer uses a null id to mean "not yet
     * inserted".
     */
    private Long id;
    /**
     * Stored as epoch milliseconds in the date column, for example a Date of 1000 ms is written as
     * 1000.
     */
    private Date date;
    private String url;
    private String host;
    private String title;
    private String icon;
    /**
     * Boxed so a missing color can stay null and be filled from the stored row when rows are
     * merged.
     */
    private Integer color;

    public Long getId() {
        return id;
    }

    /**
     * Setters return Entity rather than the subclass, so a chain ends typed as Entity.
     */
    public Entity setId(Long id) {
        this.id = id;
        return this;
    }

    public Integer getColor() {
        return color;
    }

    public Entity setColor(Integer color) {
        this.color = color;
        return this;
    }

    public Date getDate() {
        return date;
    }

    public Entity setDate(Date date) {
        this.date = date;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Entity setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getHost() {
        return host;
    }

    public Entity setHost(String host) {
        this.host = host;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Entity setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public Entity setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Model class for bookmarks.
     *
     */
    public static class BookmarkEntry extends Entity {
        /**
         * Column order must match what fromCursor reads by name; the database layer passes this
         * array as the query projection.
         */
        public static final String[] COLUMNS = new String[]{
                _ID, "date", "url",
                "host", "title", "icon", "color"
        };

        /**
         * Create Android Contentvalues from a {@link BookmarkEntry}.
         *
         * @param row        {@link BookmarkEntry} to transform
         * @param includeKey whether the id should be part of the map or not
         * @return map representation of the specified row
         */
        public static ContentValues toValues(BookmarkEntry row, boolean includeKey) {
            // A null row yields null values instead of an exception, so callers must handle a null
            // map.
            if (row == null) {
                return null;
            }

            // Date and url are NOT NULL in the table, so missing values are rejected here before
            // any write is attempted.
            if (row.getDate() == null) {
                throw new RuntimeException("Date can not be empty.");
            }

            if (row.getUrl() == null) {
                throw new RuntimeException("Url can not be empty.");
            }

            ContentValues values = new ContentValues();

            // The key is left out on insert so SQLite assigns the id, and put in on update so the
            // row keeps its id.
            if (includeKey) {
                values.put(_ID, row.getId());
            }

            // Stored as milliseconds since the epoch; fromCursor turns it back with new
            // Date(long).
            values.put("date", row.getDate().getTime());
            values.put("url", row.getUrl());
            values.put("host", row.getHost());
            values.put("title", row.getTitle());
            values.put("icon", row.getIcon());
            values.put("color", row.getColor());

            return values;
        }

        /**
         * Transform a cursor in the current position to a {@link BookmarkEntry}.
         *
         * @param cursor {@link Cursor} to transform
         * @return null if the cursor is null
         * otherwise valid object
         */
        public static BookmarkEntry fromCursor(Cursor cursor) {
            // Expects the cursor already positioned on a row, such as after moveToFirst; it does
            // not move the cursor itself.
            if (cursor == null) {
                return null;
            }

            BookmarkEntry row = new BookmarkEntry();

            // Columns are looked up by name, so the projection must include every name in COLUMNS.
            row.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
            row.setDate(new Date(cursor.getLong(cursor.getColumnIndex("date"))));

            row.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            row.setHost(cursor.getString(cursor.getColumnIndex("host")));
            row.setTitle(cursor.getString(cursor.getColumnIndex("title")));

            row.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            row.setColor(cursor.getInt(cursor.getColumnIndex("color")));

            return row;
        }
    }

    /**
     * Model class for history.
     *
     */
    public static class HistoryEntry extends Entity {
        /**
         * Same layout as the bookmark columns; both tables are created with identical schemas.
         */
        public static final String[] COLUMNS = new String[]{
                _ID, "date", "url",
                "host", "title", "icon", "color"
        };

        /**
         * Create Android Contentvalues from a {@link HistoryEntry}.
         *
         * @param row        {@link HistoryEntry} to transform
         * @param includeKey whether the id should be part of the map or not
         * @return map representation of the specified row
         */
        public static ContentValues toValues(HistoryEntry row, boolean includeKey) {
            // A null row yields null values instead of an exception, so callers must handle a null
            // map.
            if (row == null) {
                return null;
            }

            // Date and url are NOT NULL in the table, so missing values are rejected here before
            // any write is attempted.
            if (row.getDate() == null) {
                throw new RuntimeException("Date can not be empty.");
            }

            if (row.getUrl() == null) {
                throw new RuntimeException("Url can not be empty.");
            }

            ContentValues values = new ContentValues();

            // The key is left out on insert so SQLite assigns the id, and put in on update so the
            // row keeps its id.
            if (includeKey) {
                values.put(_ID, row.getId());
            }

            // Stored as milliseconds since the epoch; fromCursor turns it back with new
            // Date(long).
            values.put("date", row.getDate().getTime());
            values.put("url", row.getUrl());
            values.put("host", row.getHost());
            values.put("title", row.getTitle());
            values.put("icon", row.getIcon());
            values.put("color", row.getColor());

            return values;
        }

        /**
         * Create Sqlite row from from a cursor in the current position.
         * Returns an array where index 0 equals the id, index 1 the date, index 2 the url
         * index 3 the host, index 4 the title, index 5 the icon and index 6 the color.
         *
         * @param cursor {@link Cursor} to transform
         * @return array with the cursor main data
         */
        public static Object[] toRow(Cursor cursor) {
            // Element order is fixed: id, date, url, host, title, icon, color. It reads from the
            // cursor's current position, and the date stays a raw long.
            return new Object[]{
                    cursor.getLong(cursor.getColumnIndex(_ID)),
                    cursor.getLong(cursor.getColumnIndex("date")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("host")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("icon")),
                    cursor.getInt(cursor.getColumnIndex("color"))
            };
        }

        /**
         * Transform a cursor in the current position to a {@link HistoryEntry}.
         *
         * @param cursor {@link Cursor} to transform
         * @return null if the cursor is null
         * otherwise valid object
         */
        public static HistoryEntry fromCursor(Cursor cursor) {
            // Expects the cursor already positioned on a row, such as after moveToFirst; it does
            // not move the cursor itself.
            if (cursor == null) {
                return null;
            }

            HistoryEntry row = new HistoryEntry();

            // Columns are looked up by name, so the projection must include every name in COLUMNS.
            row.setId(cursor.getLong(cursor.getColumnIndex(_ID)));
            row.setDate(new Date(cursor.getLong(cursor.getColumnIndex("date"))));

            row.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            row.setHost(cursor.getString(cursor.getColumnIndex("host")));
            row.setTitle(cursor.getString(cursor.getColumnIndex("title")));

            row.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
            row.setColor(cursor.getInt(cursor.getColumnIndex("color")));

            return row;
        }
    }
}

package com.cydera.flyperlink.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import com.cydera.flyperlink.database.Entity.BookmarkEntry;
import com.cydera.flyperlink.database.Entity.HistoryEntry;

import java.util.Arrays;
import java.util.List;

/**
 * Abstract Helper class for multiple databases.
 *
 * @param <E> see {@link Entity}
 */
public abstract class EntityDatabase<E extends Entity> extends SQLiteOpenHelper {

    /**
     * See {@link SQLiteOpenHelper#SQLiteOpenHelper(Context, String, SQLiteDatabase.CursorFactory, int)}.
     */
    public EntityDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Create the database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateSql());
    }

    /**
     * Custom upgrade path, for each time the database is upgraded
     * tell us what sql to execute. If there is no upgrade path known, just
     * delete the database and create a new one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Subclasses return null to request a drop and recreate, which discards every stored row.
        if (getUpgradeSql(oldVersion, newVersion) != null) {
            db.execSQL(getUpgradeSql(oldVersion, newVersion));
        } else {
            db.execSQL(getDropSql());
            // Recreates the table through the same path as a fresh install, so the schema matches
            // getCreateSql.
            onCreate(db);
        }
    }

    /**
     * get the create table sql.
     *
     * @return the create table sql
     */
    public abstract String getCreateSql();

    /**
     * Get the drop table sql.
     *
     * @return the drop table sql
     */
    public abstract String getDropSql();

    /**
     * Get the delete all rows sql.
     *
     * @return the delete all rows sql
     */
    public abstract String getDeleteAllSql();

    /**
     * Get the valid upgrade sql.
     * Return null if there is no upgrade path known for a certain old and new version.
     * In this case the database will be deleted.
     *
     * @param oldVersion the old database version
     * @param newVersion the new database version
     * @return null if no upgrade path is known or
     * the upgrade sql
     */
    public abstract String getUpgradeSql(int oldVersion, int newVersion);

    /**
     * Returns the correct columns of the specified database.
     *
     * @return the table column names
     */
    public abstract String[] getColumns();

    /**
     * Get the table name of this database.
     *
     * @return the table name
     */
    public abstract String getTableName();

    /**
     * See {@link Entity.BookmarkEntry#toValues(Entity.BookmarkEntry, boolean)} or
     * {@link Entity.HistoryEntry#toValues(Entity.HistoryEntry, boolean)}.
     */
    public abstract ContentValues toValues(E row, boolean includeKey);

    /**
     * See {@link Entity.BookmarkEntry#fromCursor(Cursor)} or
     * {@link Entity.HistoryEntry#fromCursor(Cursor)}.
     */
    public abstract E fromCursor(Cursor cursor);

    /**
     * Merge old entity with new one. Should prefer the new one.
     *
     * @param oldRow containing older values
     * @param newRow containing the new values
     * @return merged row
     */
    public abstract E merge(E oldRow, E newRow);

    /**
     * Save the row in the database.
     * Depending on the already existing same url entities
     * it will create a new entity or overwrite the existing one.
     *
     * @param row      the entity to save
     * @param callback optional callback call this method asynchronous
     * @return the entity added with an id
     */
    public synchronized E save(E row, final EntityCallback<E> callback) {
        // With a callback the work runs on an AsyncTask and re-enters save with a null callback.
        // The immediate return value is then always null, and the result arrives only through
        // onResult on the main thread.
        if (callback != null) {
            new AsyncTask<E, E, E>() {
                @Override
                protected E doInBackground(E... rows) {
                    return saveInBackground(rows);
                }

                @Override
                protected void onPostExecute(E result) {
                    notifyResult(result);
                }

                protected E saveInBackground(E... rows) {
                    return save(rows[0], null);
                }

                protected void notifyResult(E result) {
                    callback.onResult(result);
                }
            }.execute(row);
            return null;
        }

        // Each missing field is logged separately, but any one of them makes the call return null.
        if (row == null || row.getUrl() == null || row.getDate() == null) {
            if (row == null) {
                Log.e(getClass().getName(), "Invalid parameters. Entity was null at create or update.");
            }

            if (row != null && row.getUrl() == null) {
                Log.e(getClass().getName(), "Invalid parameters. Url was null at create or update.");
            }

            if (row != null && row.getDate() == null) {
                Log.e(getClass().getName(), "Invalid parameters. Date was null at create or update.");
            }

            return null;
        }

        // A row that already has an id is refused; save is only for rows not yet stored.
        if (row.getId() != null) {
            Log.e(getClass().getName(), "There is already a database id.");
            return null;
        }

        // Url is UNIQUE in the table, so an existing row with the same url is updated in place
        // instead of inserted again.
        E existing = findByUrl(row.getUrl(), null);

        if (existing != null) {
            // Taking the stored id lets update merge with and overwrite that row.
            row.setId(existing.getId());
            update(row, null);
            // Reloads the row so the caller gets the merged values as stored, not the partial
            // input.
            return findById(row.getId(), null);
        }

        return insert(row, null);
    }

    /**
     * Insert row into the database.
     * Contrary to {@link EntityDatabase#save(Entity, EntityCallback)}
     * it will not check the database if there is a entity with the same url.
     * This just inserts a new entry in the database.
     *
     * @param row      the entity to save
     * @param callback optional callback call this method asynchronous
     * @return the entity added with an id
     */
    public synchronized E insert(E row, final EntityCallback<E> callback) {
        // With a callback the call returns null at once and delivers the stored row through
        // onResult.
        if (callback != null) {
            new AsyncTask<E, E, E>() {
                @Override
                protected E doInBackground(E... rows) {
                    return insertInBackground(rows);
                }

                @Override
                protected void onPostExecute(E result) {
                    notifyResult(result);
                }

                protected E insertInBackground(E... rows) {
                    return insert(rows[0], null);
                }

                protected void notifyResult(E result) {
                    callback.onResult(result);
                }
            }.execute(row);
            return null;
        }

        if (row == null || row.getUrl() == null || row.getDate() == null) {
            if (row == null) {
                Log.e(getClass().getName(), "Invalid parameters. Entity was null at update.");
            }

            if (row != null && row.getUrl() == null) {
                Log.e(getClass().getName(), "Invalid parameters. Url was null at update.");
            }

            if (row != null && row.getDate() == null) {
                Log.e(getClass().getName(), "Invalid parameters. Date was null at update.");
            }

            return null;
        }

        // The id comes from SQLite, so a row that already has one is refused.
        if (row.getId() != null) {
            Log.e(getClass().getName(), "There is already a database id.");
            return null;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();

            // toValues is called without the key so SQLite assigns the id; a url already in the
            // table violates its UNIQUE constraint.
            long id = db.insert(getTableName(), null, toValues(row, false));

            // Reads the row back by its new id so the returned entity carries the assigned id.
            return findById(id, null);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Unknown Error.", e);
        }

        return null;
    }

    /**
     * Find row in the database based on the id.
     *
     * @param id       the id of the entity to look for
     * @param callback optional callback call this method asynchronous
     * @return the found entity or null
     */
    public synchronized E findById(final Long id, final EntityCallback<E> callback) {
        // With a callback the call returns null at once and delivers the found row through
        // onResult.
        if (callback != null) {
            new AsyncTask<Long, E, E>() {
                @Override
                protected E doInBackground(Long... ids) {
                    return findByIdInBackground(ids);
                }

                @Override
                protected void onPostExecute(E result) {
                    notifyResult(result);
                }

                protected E findByIdInBackground(Long... ids) {
                    return findById(ids[0], null);
                }

                protected void notifyResult(E result) {
                    callback.onResult(result);
                }
            }.execute(id);
            return null;
        }

        if (id == null) {
            Log.e(getClass().getName(), "Invalid parameters. Id was null at find.");
            return null;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            // The id is bound as a parameter instead of being concatenated into the selection.
            Cursor cursor = db.query(
                    getTableName(),
                    getColumns(),
                    BaseColumns._ID + " = ?",
                    new String[]{String.valueOf(id)},
                    null, null, null
            );

            if (cursor == null) {
                return null;
            }

            // An empty result gives null, the same as a lookup failure.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }

            E row = fromCursor(cursor);
            cursor.close();
            return row;
        } catch (Exception e) {
            Log.e(getClass().getName(), "Unknown Error.", e);
        }

        return null;
    }

    /**
     * Find row in the database based on the url.
     *
     * @param url      the url of the entity to look for
     * @param callback optional callback call this method asynchronous
     * @return the found entity or null is there is no valid match
     */
    public synchronized E findByUrl(final String url, final EntityCallback<E> callback) {
        // With a callback the call returns null at once and delivers the found row through
        // onResult.
        if (callback != null) {
            new AsyncTask<String, E, E>() {
                @Override
                protected E doInBackground(String... urls) {
                    return findByUrlInBackground(urls);
                }

                @Override
                protected void onPostExecute(E result) {
                    notifyResult(result);
                }

                protected E findByUrlInBackground(String... urls) {
                    return findByUrl(urls[0], null);
                }

                protected void notifyResult(E result) {
                    callback.onResult(result);
                }
            }.execute(url);
            return null;
        }

        if (url == null) {
            Log.e(getClass().getName(), "Invalid parameters. Url was null at find.");
            return null;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            // Url is UNIQUE, so at most one row matches; only the first row is read.
            Cursor cursor = db.query(
                    getTableName(),
                    getColumns(),
                    "url = ?",
                    new String[]{String.valueOf(url)},
                    null, null, null
            );

            if (cursor == null) {
                return null;
            }

            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }

            E row = fromCursor(cursor);
            cursor.close();
            return row;
        } catch (Exception e) {
            Log.e(getClass().getName(), "Unknown Error.", e);
        }

        return null;
    }

    /**
     * Update the specified row in the database.
     * The row is merged with the stored row of the same id before it is written.
     *
     * @param row      the entity to overwrite
     * @param callback optional callback call this method asynchronous
     * @return whether the update was successful or not
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean update(E row, final BoolCallback callback) {
        // With a callback the call returns false at once; the real outcome arrives through
        // onComplete.
        if (callback != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return updateInBackground((E[]) objects);
                }

                @Override
                protected void onPostExecute(Object result) {
                    notifyResult((Boolean) result);
                }

                protected Boolean updateInBackground(E... rows) {
                    return update(rows[0], null);
                }

                protected void notifyResult(Boolean result) {
                    callback.onComplete(result);
                }
            }.execute(new Entity[]{row});
            return false;
        }

        // Update needs an id in addition to the url and date required by insert.
        if (row == null || row.getId() == null || row.getUrl() == null || row.getDate() == null) {
            if (row == null) {
                Log.e(getClass().getName(), "Invalid parameters. Entity was null at update.");
            }

            if (row != null && row.getId() == null) {
                Log.e(getClass().getName(), "Invalid parameters. Id was null at update.");
            }

            if (row != null && row.getUrl() == null) {
                Log.e(getClass().getName(), "Invalid parameters. Url was null at update.");
            }

            if (row != null && row.getDate() == null) {
                Log.e(getClass().getName(), "Invalid parameters. Date was null at update.");
            }

            return false;
        }

        try {
            // The stored row supplies title, color and icon where the new row leaves them null.
            E oldRow = findById(row.getId(), null);

            row = merge(oldRow, row);

            SQLiteDatabase db = getWritableDatabase();

            // The values include the key, so the id column is rewritten with its own value.
            int rows = db.update(
                    getTableName(),
                    toValues(row, true),
                    BaseColumns._ID + " = ?",
                    new String[]{String.valueOf(row.getId())}
            );

            // True only if at least one row had this id.
            return rows > 0;
        } catch (Exception e) {
            Log.e(getClass().getName(), "Unknown Error.", e);
        }

        return false;
    }

    /**
     * Deletes specified row in the database based on the id.
     *
     * @param id       the entity id to delete
     * @param callback optional callback call this method asynchronous
     * @return whether the row was deleted or not
     */
    public synchronized boolean deleteById(final Long id, final BoolCallback callback) {
        // With a callback the call returns false at once; the real outcome arrives through
        // onComplete.
        if (callback != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return deleteByIdInBackground((Long[]) objects);
                }

                @Override
                protected void onPostExecute(Object result) {
                    notifyResult((Boolean) result);
                }

                protected Boolean deleteByIdInBackground(Long... ids) {
                    return deleteById(ids[0], null);
                }

                protected void notifyResult(Boolean result) {
                    callback.onComplete(result);
                }
            }.execute(new Long[]{id});
            return false;
        }

        if (id == null) {
            Log.e(getClass().getName(), "Invalid parameters. Id was null at delete.");
            return false;
        }

        try {
            SQLiteDatabase db = getWritableDatabase();

            // Deleting an id that does not exist affects zero rows and returns false.
            int rows = db.delete(
                    getTableName(),
                    BaseColumns._ID + " = ?",
                    new String[]{String.valueOf(id)}
            );

            return rows > 0;
        } catch (Exception e) {
            Log.e(getClass().getName(), "Unknown Error.", e);
        }

        return false;
    }

    /**
     * Delete all the rows by the specified ids.
     * Stops at the first row that could not be deleted.
     *
     * @param ids      list of ids to find the rows to delete
     * @param callback optional callback call this method asynchronous
     * @return whether the operation was done or not
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean deleteByIds(final List<Long> ids, final BoolCallback callback) {
        // With a callback the list is copied into an array, passed as one element and turned back
        // into a list in the background; a null list stays null.
        if (callback != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return deleteByIdsInBackground((Long[][]) objects);
                }

                @Override
                protected void onPostExecute(Object result) {
                    notifyResult((Boolean) result);
                }

                protected Boolean deleteByIdsInBackground(Long[]... idsArray) {
                    return deleteByIds(idsArray[0] != null ? Arrays.asList(idsArray[0]) : null, null);
                }

                protected void notifyResult(Boolean result) {
                    callback.onComplete(result);
                }
            }.execute(new Long[][]{ids != null ? ids.toArray(new Long[ids.size()]) : null});
            return false;
        }

        // An empty list counts as a failure, not as a no-op success.
        if (ids == null || ids.isEmpty()) {
            Log.e(getClass().getName(), "Invalid parameters. Ids was null or empty at delete.");
            return false;
        }

        boolean success = true;

        // Short-circuit evaluation skips deleteById once any delete fails, so the ids after the
        // first failure are left in place. For example, with ids [1, 2, 3] where 2 is missing, 1
        // is deleted and 3 is kept.
        for (Long id : ids) {
            success = success && deleteById(id, null);
        }

        return success;
    }

    /**
     * Delete all rows from this database.
     *
     * @param callback optional callback call this method asynchronous
     * @return whether the operation was done or not
     */
    public synchronized boolean deleteAll(final BoolCallback callback) {
        // With a callback the call returns false at once; the real outcome arrives through
        // onComplete.
        if (callback != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return deleteAllInBackground((Void[]) objects);
                }

                @Override
                protected void onPostExecute(Object result) {
                    notifyResult((Boolean) result);
                }

                protected Boolean deleteAllInBackground(Void... voids) {
                    return deleteAll(null);
                }

                protected void notifyResult(Boolean result) {
                    callback.onComplete(result);
                }
            }.execute(new Void[0]);
            return false;
        }

        try {
            // Removes rows but keeps the table, unlike the drop used on upgrade.
            getWritableDatabase().execSQL(getDeleteAllSql());

            return true;
        } catch (Exception e) {
            Log.e(getClass().getName(), "Unknown Error.", e);
        }

        return false;
    }

    /**
     * Checks the database if it has entries or not,
     * depending on the selection string the result can be more specific.
     *
     * @param where    optional sql where string to filter the rows
     * @param callback optional callback call this method asynchronous
     * @return whether the database is empty or not
     */
    public synchronized boolean isEmpty(final String where, final BoolCallback callback) {
        // With a callback the call returns false at once; the real outcome arrives through
        // onComplete.
        if (callback != null) {
            new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return isEmptyInBackground((String[]) objects);
                }

                @Override
                protected void onPostExecute(Object result) {
                    notifyResult((Boolean) result);
                }

                protected Boolean isEmptyInBackground(String... wheres) {
                    return isEmpty(wheres[0], null);
                }

                protected void notifyResult(Boolean result) {
                    callback.onComplete(result);
                }
            }.execute(new String[]{where});
            return false;
        }

        try {
            SQLiteDatabase db = getReadableDatabase();

            // The where string goes into the query as raw SQL with no bound arguments; a null
            // where counts every row.
            Cursor cursor = db.query(
                    getTableName(),
                    getColumns(),
                    where,
                    null,
                    null, null, null
            );

            // A null cursor is treated as empty.
            boolean empty = cursor == null || cursor.getCount() == 0;

            if (cursor != null) {
                cursor.close();
            }

            return empty;
        } catch (Exception e) {
            Log.e(getClass().getName(), "Unknown Error.", e);
        }

        // On error this returns false, which reads as "not empty".
        return false;
    }

    /**
     * Callback for asynchronous database access.
     *
     * @param <E> see {@link Entity}
     */
    public interface EntityCallback<E> {

        /**
         * See {@link EntityDatabase#save(Entity, EntityCallback)} or
         * {@link EntityDatabase#insert(Entity, EntityCallback)} or
         * {@link EntityDatabase#findById(Long, EntityCallback)} or
         * {@link EntityDatabase#findByUrl(String, EntityCallback)}.
         *
         * @param row null on error
         *            otherwise valid object
         */
        void onResult(E row);
    }

    /**
     * Callback for asynchronous database access.
     *
     */
    public interface BoolCallback {

        /**
         * See {@link EntityDatabase#update(Entity, BoolCallback)} or
         * {@link EntityDatabase#deleteById(Long, BoolCallback)} or
         * {@link EntityDatabase#deleteByIds(List, BoolCallback)} or
         * {@link EntityDatabase#deleteAll(BoolCallback)} or
         * {@link EntityDatabase#isEmpty(String, BoolCallback)}.
         *
         * @param result true if everything was ok
         *               false otherwise
         */
        void onComplete(boolean result);
    }

    /**
     * Database for the bookmarks.
     *
     */
    public static class BookmarkDatabase extends EntityDatabase<Entity.BookmarkEntry> {

        /**
         * Opens the bookmarks database.
         *
         * @param context to create or open the database
         * @see EntityDatabase#EntityDatabase(Context, String, SQLiteDatabase.CursorFactory, int)
         */
        public BookmarkDatabase(Context context) {
            // Version 1; raising it without an upgrade path drops all bookmarks.
            super(context, "bookmarks.db", null, 1);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public BookmarkEntry fromCursor(Cursor cursor) {
            return BookmarkEntry.fromCursor(cursor);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ContentValues toValues(BookmarkEntry row, boolean includeKey) {
            return BookmarkEntry.toValues(row, includeKey);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String[] getColumns() {
            return BookmarkEntry.COLUMNS;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getTableName() {
            return "bookmarks";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getCreateSql() {
            // Url is UNIQUE, which is what save relies on to update a row in place rather than
            // insert a duplicate.
            return "CREATE TABLE " + getTableName() + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "date INTEGER NOT NULL," +
                    "url TEXT NOT NULL UNIQUE," +
                    "host TEXT," +
                    "title TEXT," +
                    "icon TEXT," +
                    "color INTEGER)";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDropSql() {
            return "DROP TABLE IF EXISTS " + getTableName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDeleteAllSql() {
            return "DELETE FROM " + getTableName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getUpgradeSql(int oldVersion, int newVersion) {
            // No upgrade path is known, so any version change drops and recreates the table.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public BookmarkEntry merge(BookmarkEntry oldRow, BookmarkEntry newRow) {
            // Non-null fields of the new row win; null title, color and icon fall back to the
            // stored values. Url, host and date always come from the new row.
            newRow.setTitle(newRow.getTitle() == null ? oldRow.getTitle() : newRow.getTitle());
            newRow.setColor(newRow.getColor() == null ? oldRow.getColor() : newRow.getColor());
            newRow.setIcon(newRow.getIcon() == null ? oldRow.getIcon() : newRow.getIcon());

            return newRow;
        }
    }

    /**
     * Database for the browsing history.
     *
     */
    public static class HistoryDatabase extends EntityDatabase<Entity.HistoryEntry> {

        /**
         * Opens the history database.
         *
         * @param context to create or open the database
         * @see EntityDatabase#EntityDatabase(Context, String, SQLiteDatabase.CursorFactory, int)
         */
        public HistoryDatabase(Context context) {
            // Version 5 with no upgrade path, so every version change so far has cleared the
            // history.
            super(context, "history.db", null, 5);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public HistoryEntry fromCursor(Cursor cursor) {
            return HistoryEntry.fromCursor(cursor);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ContentValues toValues(HistoryEntry row, boolean includeKey) {
            return HistoryEntry.toValues(row, includeKey);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String[] getColumns() {
            return HistoryEntry.COLUMNS;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getTableName() {
            return "history";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getCreateSql() {
            return "CREATE TABLE " + getTableName() + " (" +
                    "_id INTEGER PRIMARY KEY," +
                    "date INTEGER NOT NULL," +
                    "url TEXT NOT NULL UNIQUE," +
                    "host TEXT," +
                    "title TEXT," +
                    "icon TEXT," +
                    "color INTEGER)";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDropSql() {
            return "DROP TABLE IF EXISTS " + getTableName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getDeleteAllSql() {
            return "DELETE FROM " + getTableName();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getUpgradeSql(int oldVersion, int newVersion) {
            // No upgrade path is known, so any version change drops and recreates the table.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public HistoryEntry merge(HistoryEntry oldRow, HistoryEntry newRow) {
            // Non-null fields of the new row win; null title, color and icon fall back to the
            // stored values. Url, host and date always come from the new row.
            newRow.setTitle(newRow.getTitle() == null ? oldRow.getTitle() : newRow.getTitle());
            newRow.setColor(newRow.getColor() == null ? oldRow.getColor() : newRow.getColor());
            newRow.setIcon(newRow.getIcon() == null ? oldRow.getIcon() : newRow.getIcon());

            return newRow;
        }
    }
}

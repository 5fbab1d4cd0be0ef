/*
 * Maps a cursor onto a longer list that puts section rows between the cursor rows, and rebuilds
 * that mapping whenever the adapter is told its data changed or was invalidated. The parallel
 * lists rows and keys are indexed by list position. Every override turns a list position into a
 * cursor position through rows: item rows go to CursorAdapter at that position, and section rows
 * go to the subclass's section view methods. Subclasses supply the key for each cursor row and
 * both kinds of view.
 */
package com.cydera.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor adapter that puts a section row before each run of cursor rows sharing a section key.
 * Item rows can be swiped away; section rows cannot.
 */
public abstract class DismissibleAdapter extends CursorAdapter {
    public static final int SECTION = -99;

    // For each list row the cursor position behind it, or SECTION.
    private List<Integer> rows = new ArrayList<>();
    /**
     * Section key of each list row, parallel to rows; an item row holds the same key as the
     * section row above it.
     */
    private List<Object> keys = new ArrayList<>();

    public DismissibleAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        buildRows();
    }

    /**
     * Also runs from the constructor, so getSectionKey is first called before a subclass's own
     * constructor body. Keys A, A, B give rows [SECTION, 0, 1, SECTION, 2]. Keys A, B, A give
     * three sections, because only a change from the previous run's key opens one.
     */
    private void buildRows() {
        rows.clear();
        keys.clear();
        Cursor cursor = getCursor();
        if (cursor == null || cursor.isClosed()) return;

        Object last = null;
        for (int i = 0; cursor.moveToPosition(i); i++) {
            Object key = getSectionKey(cursor);
            // Null counts as a key, so a switch between null and non-null also opens a section.
            if (i == 0 || (key == null ? last != null : !key.equals(last))) {
                rows.add(SECTION);
                keys.add(key);
                last = key;
            }
            rows.add(i);
            keys.add(key);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The rows are rebuilt before the list is told, so getCount already reflects the new
        // cursor.
        buildRows();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        buildRows();
        super.notifyDataSetInvalidated();
    }

    /**
     * The cursor position behind a list row, or -99 for a section row.
     */
    public int getCursorPosition(int position) {
        return rows.get(position);
    }

    /**
     * Checks bounds, unlike the other position lookups, which throw for a position outside the
     * list.
     */
    public boolean isDismissable(int position) {
        return position >= 0 && position < rows.size() && rows.get(position) != SECTION;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position) == SECTION ? keys.get(position) : super.getItem(rows.get(position));
    }

    @Override
    public long getItemId(int position) {
        return rows.get(position) == SECTION ? -1 : super.getItemId(rows.get(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) == SECTION ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (rows.get(position) != SECTION) {
            return super.getView(rows.get(position), convertView, parent);
        }
        // A recycled view can be reused here because getItemViewType keeps section views and item
        // views in separate recycling pools.
        View view = convertView != null ? convertView : newSectionView(mContext, keys.get(position), parent);
        bindSectionView(view, mContext, position, keys.get(position));
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newItemView(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindItemView(view, context, cursor);
    }

    protected abstract Object getSectionKey(Cursor cursor);

    protected abstract View newSectionView(Context context, Object key, ViewGroup parent);

    protected abstract void bindSectionView(View view, Context context, int position, Object key);

    protected abstract View newItemView(Context context, Cursor cursor, ViewGroup parent);

    protected abstract void bindItemView(View view, Context context, Cursor cursor);
}

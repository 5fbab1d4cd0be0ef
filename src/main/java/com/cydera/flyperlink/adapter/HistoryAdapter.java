/*
 * Lists history entries from a cursor, grouped under relative-day section headers. Each row shows
 * a title, URL, time and icon, with a delete image on its left and right. DismissibleAdapter
 * groups rows by the key from getSectionKey and requests section and item views, which this class
 * creates and binds. The query set through setQuery is highlighted in the title and URL, the theme
 * colours the section headers, and setLoadIconsSync sets the run-sync flag of each icon task.
 * Icons are not cached and are rebuilt on every bind.
 */
package com.cydera.flyperlink.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.database.Entity.HistoryEntry;
import com.cydera.ui.Image;
import com.cydera.ui.Text;
import com.cydera.ui.adapter.DismissibleAdapter;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.drawable.LetterTileDrawable;
import com.cydera.ui.task.TaskRunner;
import com.cydera.ui.theme.ThemeSettings;
import com.cydera.ui.widget.Section;

import java.util.Calendar;

public class HistoryAdapter extends DismissibleAdapter {

    /**
     * Passed to each icon task as its run-sync flag; it is false until set.
     */
    private boolean loadIconsSync;
    private String query;
    /**
     * Must be set before the first section view is created, because newSectionView reads its
     * primary colour.
     */
    private ThemeSettings theme;

    public HistoryAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    protected Object getSectionKey(Cursor cursor) {
        // The key is the entry date relative to now at day resolution, so all times from the same
        // day share one header, while yesterday and two days ago get separate headers.
        return DateUtils.getRelativeTimeSpanString(cursor.getLong(cursor.getColumnIndex("date")),
                Calendar.getInstance().getTimeInMillis(), DateUtils.DAY_IN_MILLIS);
    }

    @Override
    protected View newSectionView(Context context, Object key, ViewGroup parent) {
        return new Section(context).setTextColor(theme.primaryColor);
    }

    @Override
    protected void bindSectionView(View view, Context context, int position, Object key) {
        ((Section) view).setText((String) key);
    }

    @Override
    protected View newItemView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_history, parent, false);
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.root = (ViewGroup) view.findViewById(R.id.root);
        holder.image = (Image) view.findViewById(R.id.image);
        holder.left = (Image) view.findViewById(R.id.left);
        holder.right = (Image) view.findViewById(R.id.right);
        holder.title = (Text) view.findViewById(R.id.title);
        holder.url = (Text) view.findViewById(R.id.url);
        holder.time = (Text) view.findViewById(R.id.time);

        // The holder lets bindItemView reuse the found views when a row is recycled.
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        HistoryEntry entry = HistoryEntry.fromCursor(cursor);
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();

        // Both side images get the delete icon on every bind.
        holder.left.setImageResource(R.mipmap.ic_delete_white_24dp);
        holder.right.setImageResource(R.mipmap.ic_delete_white_24dp);
        holder.title.setText(entry.getTitle() == null ? entry.getUrl() : entry.getTitle());
        holder.title.setHighlight(query);
        // The title and its highlight use the entry colour, or primary dark text when the colour
        // is null or 0.
        holder.title.setTextColor(entry.getColor() == null || entry.getColor() == 0 ? ColorUtil.getColor(context.getResources(),
                R.color.text_primary_dark) : entry.getColor());
        holder.title.setHighlightSpanColor(entry.getColor() == null || entry.getColor() == 0 ? ColorUtil.getColor(context.getResources(),
                R.color.text_primary_dark) : entry.getColor());
        holder.url.setText(entry.getUrl());
        holder.url.setHighlight(query);
        // URL matches are highlighted in the URL's current text colour rather than the entry
        // colour.
        holder.url.setHighlightSpanColor(holder.url.getCurrentTextColor());
        // Only the time of day is shown, because the section header already gives the day.
        holder.time.setText(DateFormat.getTimeFormat(context).format(entry.getDate()));

        holder.image.setColoringBackground(entry.getColor() == null || entry.getColor() == 0 ? ColorUtil.getColor(context.getResources(), R.color.primary_grey) : entry.getColor());
        // Clearing the image first stops a recycled row from showing the previous entry's icon
        // while the task runs.
        holder.image.setImageDrawable(null);
        TaskRunner.runTask(new TaskRunner.BitmapTask(context, entry) {
            @Override
            protected Bitmap loadBitmap() {
                HistoryEntry entry = (HistoryEntry) params[0];
                if (entry == null)
                    return null;
                else if (entry.getIcon() == null) {
                    String value = "?";
                    if (!TextUtils.isEmpty(entry.getTitle()))
                        value = entry.getTitle().substring(0, 1);
                    else if (!TextUtils.isEmpty(entry.getUrl()))
                        value = entry.getUrl().substring(0, 1);

                    int color = entry.getColor() == null || entry.getColor() == 0 ? ColorUtil
                            .getColor(context.getResources(), R.color.primary_grey) : entry.getColor();
                    return new LetterTileDrawable.LetterTileBuilder()
                            .withWidth(context.getResources().getDimensionPixelSize(R.dimen.icon_48))
                            .withHeight(context.getResources().getDimensionPixelSize(R.dimen.icon_48))
                            .circle().withText(value).withColor(color).withTextColor(Color.WHITE).build().toBitmap();

                } else {
                    byte[] bytes = Base64.decode(entry.getIcon(), Base64.DEFAULT);
                    // Bytes that do not decode give null, which leaves the image empty over its
                    // coloured background.
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }
        }.setTarget(holder.image).setAnimate(true).setRunSync(loadIconsSync));
    }

    /**
     * Affects only rows bound after the change.
     */
    public void setLoadIconsSync(boolean loadIconsSync) {
        this.loadIconsSync = loadIconsSync;
    }

    public String getQuery() {
        return query;
    }

    /**
     * The new query is highlighted only on rows bound after the change.
     */
    public void setQuery(String query) {
        this.query = query;
    }

    public void setTheme(ThemeSettings theme) {
        this.theme = theme;
    }

    public static class HistoryViewHolder {
        public ViewGroup root;
        public Image image;
        public Image left;
        public Image right;
        public Text title;
        public Text url;
        public Text time;
    }
}

/*
 * Binds bookmark rows from a cursor into list items, each with a tinted frame, a title, a URL, an
 * overflow menu and an icon. newView inflates the row and stores a holder in the view's tag.
 * bindView reads a BookmarkEntry from the cursor, fills the holder, and starts a bitmap task for
 * the icon that does not run synchronously. Icons, whether decoded from Base64 data or drawn as
 * letter tiles, are kept in an LRU cache keyed by bookmark id, which clearCache empties.
 * Subclasses decide what the share and delete menu items do.
 */
package com.cydera.flyperlink.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import androidx.appcompat.widget.PopupMenu;
import androidx.collection.LruCache;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.database.Entity.BookmarkEntry;
import com.cydera.ui.Image;
import com.cydera.ui.Text;
import com.cydera.ui.util.BackgroundHelper;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.drawable.LetterTileDrawable;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.task.TaskRunner;

public abstract class BookmarkAdapter extends CursorAdapter {

    /**
     * Keyed by bookmark id and sized in KiB, shared by every row and icon task of this adapter.
     */
    private LruCache<Long, Bitmap> bitmapCache;

    public BookmarkAdapter(Context context) {
        // Starts with no cursor and flags 0, so no content observer is registered; rows appear
        // once a cursor is supplied.
        super(context, null, 0);
        // The cache holds an eighth of the max heap, counted in KiB of bitmap bytes; for a 256 MiB
        // heap that gives 32768.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        this.bitmapCache = new LruCache<Long, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(Long key, Bitmap value) {
                // Reports size in KiB to match the unit of the max size, so a bitmap under 1 KiB
                // counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Later binds rebuild every icon from the cursor data.
     */
    public void clearCache() {
        if (bitmapCache != null)
            bitmapCache.evictAll();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_bookmark, parent, false);
        BookmarkViewHolder holder = new BookmarkViewHolder();
        holder.background = (LinearLayout) view.findViewById(R.id.background);
        holder.frame = (FrameLayout) view.findViewById(R.id.frame);
        holder.image = (Image) view.findViewById(R.id.image);
        holder.overflow = (Image) view.findViewById(R.id.overflow);
        holder.text = (Text) view.findViewById(R.id.text);
        holder.subtext = (Text) view.findViewById(R.id.subtext);

        // The holder in the tag lets bindView reuse the found views when a row is recycled.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        BookmarkEntry entry = BookmarkEntry.fromCursor(cursor);
        BookmarkViewHolder holder = (BookmarkViewHolder) view.getTag();

        // The background is rebuilt on each bind as a white rounded rectangle with a pressed
        // colour.
        BackgroundHelper.setBackground(holder.background, BackgroundDrawables.createRoundRectBackground(
                context.getResources().getDimensionPixelSize(R.dimen.radius),
                Color.WHITE, ColorUtil.getColor(context.getResources(), R.color.black_pressed)));
        // A null or 0 colour falls back to primary grey. mutate keeps the multiply filter from
        // reaching other views that share the same drawable state.
        holder.frame.getBackground().mutate().setColorFilter(entry.getColor() == null || entry.getColor() == 0 ? ColorUtil
                .getColor(context.getResources(), R.color.primary_grey) : entry.getColor(), PorterDuff.Mode.MULTIPLY);
        // A row without a title shows its URL both as text and as subtext.
        holder.text.setText(entry.getTitle() == null ? entry.getUrl() : entry.getTitle());
        holder.subtext.setText(entry.getUrl());
        // Each bind installs a new listener that carries this row's entry, because the view may be
        // recycled for another bookmark.
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            private BookmarkEntry entry;

            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    private BookmarkEntry entry;

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The entry arrives through withEntry right after construction; if it is
                        // missing, no item is handled.
                        if (entry == null)
                            return false;
                        if (item.getItemId() == R.id.share) {
                            shareBookmark(entry);
                        } else if (item.getItemId() == R.id.delete) {
                            deleteBookmark(entry);
                        } else return false;
                        return true;
                    }

                    public PopupMenu.OnMenuItemClickListener withEntry(BookmarkEntry entry) {
                        this.entry = entry;
                        return this;
                    }
                }.withEntry(entry));
                popupMenu.inflate(R.menu.view_bookmark);
                popupMenu.show();
            }

            public View.OnClickListener withEntry(BookmarkEntry entry) {
                this.entry = entry;
                return this;
            }
        }.withEntry(entry));
        
        holder.image.setColoringBackground(entry.getColor() == null || entry.getColor() == 0 ? ColorUtil
                .getColor(context.getResources(), R.color.primary_grey) : entry.getColor());
        // Clearing the image first stops a recycled row from showing the previous bookmark's icon
        // while the task runs.
        holder.image.setImageDrawable(null);
        // The entry is passed as the task's first parameter and read back in loadBitmap.
        TaskRunner.runTask(new TaskRunner.BitmapTask(context, entry) {
            @Override
            protected Bitmap loadBitmap() {
                BookmarkEntry entry = (BookmarkEntry) params[0];
                if (entry == null)
                    return null;
                else if (bitmapCache.get(entry.getId()) != null)
                    return bitmapCache.get(entry.getId());
                else if (entry.getIcon() == null) {
                    // The letter tile shows the first character of the title, else of the URL,
                    // else "?"; for example, the title "News" gives "N".
                    String value = "?";
                    if (!TextUtils.isEmpty(entry.getTitle()))
                        value = entry.getTitle().substring(0, 1);
                    else if (!TextUtils.isEmpty(entry.getUrl()))
                        value = entry.getUrl().substring(0, 1);

                    int color = entry.getColor() == null || entry.getColor() == 0 ? ColorUtil
                            .getColor(context.getResources(), R.color.primary_grey) : entry.getColor();
                    // The tile is drawn as a circle bitmap, icon_48 pixels on each side, in the
                    // row colour with white text. It is cached before it is returned, so later
                    // binds of the same id skip drawing it.
                    bitmapCache.put(entry.getId(), new LetterTileDrawable.LetterTileBuilder()
                            .withWidth(context.getResources().getDimensionPixelSize(R.dimen.icon_48))
                            .withHeight(context.getResources().getDimensionPixelSize(R.dimen.icon_48)).circle()
                            .withText(value).withColor(color).withTextColor(Color.WHITE).build().toBitmap());
                    return bitmapCache.get(entry.getId());

                } else {
                    // The icon column holds Base64 image bytes. decodeByteArray returns null for
                    // bytes it cannot decode, and a null result is not cached, so the next bind
                    // tries again.
                    byte[] bytes = Base64.decode(entry.getIcon(), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null)
                        bitmapCache.put(entry.getId(), bitmap);
                    return bitmap;
                }
            }
        }.setTarget(holder.image).setAnimate(false).setRunSync(false));
    }

    /**
     * Called from the overflow menu's share item with the row's entry.
     */
    public abstract void shareBookmark(BookmarkEntry entry);

    /**
     * Called from the overflow menu's delete item with the row's entry.
     */
    public abstract void deleteBookmark(BookmarkEntry entry);

    public static class BookmarkViewHolder {
        LinearLayout background;
        public FrameLayout frame;
        public Image image;
        public Image overflow;
        public Text text;
        public Text subtext;
    }
}

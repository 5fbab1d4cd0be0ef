/*
 * Tab switcher view: a toolbar with close and add actions above a swipeable grid of tab cards.
 * Toolbar taps, card taps, card close buttons and horizontal swipes all reach one
 * TabManagerListener set with setCallback, and close taps and swipes both arrive as onTabSwiped.
 * The cards come from a TabAdapter subclass whose getTabs supplies the list; TabManager itself
 * updates the grid only through notifyTabRemoved and refresh. setConfig switches between two and
 * three columns by orientation.
 */
package com.cydera.flyperlink.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cydera.flyperlink.R;
import com.cydera.ui.Image;
import com.cydera.ui.Text;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.task.TaskRunner;

import java.lang.ref.WeakReference;
import java.util.List;

public class TabManager extends FrameLayout
{
    private RecyclerView recycler;
    private GridLayoutManager gridLayoutManager;
    private ItemTouchHelper touchHelper;
    private Toolbar toolbar;
    /**
     * May be null; every forwarding path checks it first, so events before setCallback are
     * dropped.
     */
    private TabManagerListener callback;

    public TabManager(Context context)
    {
        this(context, null);
    }

    public TabManager(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TabManager(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.view_tab_manager, this);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.action_tabs);
        this.toolbar.setNavigationIcon(R.mipmap.ic_close_white_24dp);
        this.toolbar.setNavigationOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (callback != null)
                {
                    callback.onClose();
                }
            }
        });
        this.toolbar.inflateMenu(R.menu.view_tab_manager);
        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                // Any other menu item is swallowed: returning true marks it handled without doing
                // anything.
                if (item.getItemId() == R.id.add)
                {
                    if (callback != null)
                    {
                        callback.onAddTab();
                    }
                }

                return true;
            }
        });

        // Starts at two columns; setConfig may change the count later.
        this.gridLayoutManager = new GridLayoutManager(context, 2);
        this.touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback()
        {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
            {
                // no drag, horizontal swipe only
                return makeMovementFlags(0, ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean isLongPressDragEnabled()
            {
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled()
            {
                return true;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                RecyclerView.ViewHolder dragged)
            {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
            {
                // Reads the adapter position at swipe time and passes it through getTab, which
                // returns null for any out-of-range index such as RecyclerView.NO_POSITION (-1),
                // so a swipe on a card already being removed is ignored. The cast relies on the
                // adapter being a TabAdapter, which setAdapter's parameter type ensures. The card
                // is not removed here; the listener updates the tab list and calls
                // notifyTabRemoved.
                if (callback != null && ((TabAdapter) recycler.getAdapter()).getTab(viewHolder.getAdapterPosition()) != null)
                {
                    callback.onTabSwiped(TabManager.this, ((TabAdapter) recycler.getAdapter())
                        .getTab(viewHolder.getAdapterPosition()), viewHolder.getAdapterPosition());
                }
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
                float dY, int actionState, boolean isCurrentlyActive)
            {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE)
                {
                    // Fades the card as it slides, with alpha falling linearly with distance: a dX
                    // of -150 on a 300-pixel-wide card gives 1 - 150/300 = 0.5, reaching 0 at a
                    // full width. Other action states use the default drawing.
                    final float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
                    viewHolder.itemView.setAlpha(alpha);
                    viewHolder.itemView.setTranslationX(dX);
                }
                else
                {
                    super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        });
        this.recycler = (RecyclerView) findViewById(R.id.recycler);
        this.recycler.addItemDecoration(new SpacingDecoration(context, R.dimen.padding_m));
        // Tells RecyclerView that adapter changes do not alter its own size, so item updates skip
        // relayout of the list itself.
        this.recycler.setHasFixedSize(true);
        this.recycler.setLayoutManager(gridLayoutManager);
        this.touchHelper.attachToRecyclerView(this.recycler);
    }

    /**
     * Animates the removal of one card. Call it only after the tab has left getTabs, because
     * RecyclerView checks against the new item count; nothing happens while no adapter is set.
     */
    public void notifyTabRemoved(int index)
    {
        if (recycler.getAdapter() != null)
        {
            recycler.getAdapter()
                .notifyItemRemoved(index);
        }
    }

    /**
     * Rebinds every card, for changes that are not a single removal.
     */
    public void refresh()
    {
        if (recycler.getAdapter() != null)
        {
            recycler.getAdapter()
                .notifyDataSetChanged();
        }
    }

    public void setAdapter(TabAdapter adapter)
    {
        // Installs the item listener on the adapter before attaching it; a null adapter detaches
        // the current one. Indexes come from each holder's current adapter position, and getTab's
        // bounds check drops taps on cards that are no longer in the list.
        recycler.setAdapter(adapter != null ? adapter.setListener(new TabItemListener()
        {
            @Override
            public void onItemClick(TabAdapter adapter, int index)
            {
                if (callback != null && adapter.getTab(index) != null)
                {
                    callback.onTabSelected(TabManager.this, adapter.getTab(index));
                }
            }

            @Override
            public void onItemClose(TabAdapter adapter, int index)
            {
                // The close button reports through onTabSwiped, so the owner removes a tab the
                // same way for a close tap as for a swipe.
                if (callback != null && adapter.getTab(index) != null)
                {
                    callback.onTabSwiped(TabManager.this, adapter.getTab(index), index);
                }
            }
        }) : adapter);
    }

    public void setConfig(Configuration config)
    {
        // Only portrait and landscape change the column count; any other orientation value keeps
        // the current one.
        switch (config.orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT: {
                gridLayoutManager.setSpanCount(2);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                gridLayoutManager.setSpanCount(3);
                break;
            }
        }
    }

    public void setCallback(TabManagerListener callback)
    {
        this.callback = callback;
    }

    /**
     * Receives every user action from the switcher; onTabSwiped carries the adapter index so the
     * owner can pass it to notifyTabRemoved.
     */
    public interface TabManagerListener
    {
        void onClose();

        void onAddTab();

        void onTabSelected(TabManager manager, BrowserTab tab);

        void onTabSwiped(TabManager manager, BrowserTab tab, int index);
    }

    /**
     * Bridge from card views back to TabManager, set on the adapter by setAdapter.
     */
    public interface TabItemListener
    {
        void onItemClick(TabAdapter adapter, int index);

        void onItemClose(TabAdapter adapter, int index);
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder
    {
        public View root;
        public Image image;
        public Image icon;
        public Image closeButton;
        public Text titleView;

        public TabViewHolder(View itemView)
        {
            super(itemView);
            this.root = itemView.findViewById(R.id.root);
            this.image = (Image) itemView.findViewById(R.id.image);
            this.icon = (Image) itemView.findViewById(R.id.icon);
            this.closeButton = (Image) itemView.findViewById(R.id.close);
            this.titleView = (Text) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Base adapter in which subclasses supply only getTabs, while creation, binding and item count
     * are built on it. getTabs is called several times for each bind, so it should return the same
     * live list every time.
     */
    public static abstract class TabAdapter extends RecyclerView.Adapter
    {
        private TabItemListener listener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createTabViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // The cast holds because onCreateViewHolder returns createTabViewHolder's
            // TabViewHolder, unless a subclass overrides that method with another type.
            bindTab((TabViewHolder) holder, position);
        }

        public TabViewHolder createTabViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the item view to its parent itself.
            return new TabViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_tab_manager_item, parent, false));
        }

        public void bindTab(final TabViewHolder holder, final int position)
        {
            holder.root.setOnClickListener(new OnClickListener()
            {
                // Holds the holder weakly and reads its adapter position at click time instead of
                // capturing position, so a tap after items shift reports the card's current index.
                private WeakReference<TabViewHolder> viewHolder;

                @Override
                public void onClick(View v)
                {
                    if (listener != null && viewHolder.get() != null)
                    {
                        listener.onItemClick(TabAdapter.this, viewHolder.get().getAdapterPosition());
                    }
                }

                public OnClickListener setHolder(TabViewHolder holder)
                {
                    this.viewHolder = new WeakReference<>(holder);
                    return this;
                }
            }.setHolder(holder));
            holder.closeButton.setOnClickListener(new OnClickListener()
            {
                private WeakReference<TabViewHolder> viewHolder;

                @Override
                public void onClick(View v)
                {
                    if (listener != null && viewHolder.get() != null)
                    {
                        listener.onItemClose(TabAdapter.this, viewHolder.get().getAdapterPosition());
                    }
                }

                public OnClickListener setHolder(TabViewHolder holder)
                {
                    this.viewHolder = new WeakReference<>(holder);
                    return this;
                }
            }.setHolder(holder));
            // Tints the card background with the tab's primary colour, or white when the tab has
            // none; under MULTIPLY, white leaves the background as drawn. mutate keeps the tint
            // from spreading to other cards that share the background.
            holder.root.getBackground()
                .mutate()
                .setColorFilter(getTabs().get(position).getColoring() != null ? getTabs()
                        .get(position)
                        .getColoring().primaryColor : ColorUtil.getColor(holder.root.getResources(), R.color.white),
                    PorterDuff.Mode.MULTIPLY);
            // Falls back to the URL when the title is null or empty.
            holder.titleView.setText(
                getTabs().get(position).getTitle() != null && getTabs().get(position).getTitle().length() != 0
                    ? getTabs().get(position).getTitle() : getTabs().get(position).getUrl());
            // The icon is set at once; the larger image below goes through TaskRunner with
            // synchronous running and animation turned off.
            holder.icon.setImageBitmap(getTabs().get(position).getIcon());

            TaskRunner.runTask(new TaskRunner.BitmapTask(holder.image.getContext(), getTabs().get(position))
            {
                @Override
                protected Bitmap loadBitmap()
                {
                    final BrowserTab tab = (BrowserTab) params[0];
                    Bitmap bitmap;

                    try
                    {
                        // Prefers the tab's image and falls back to its icon when the image is
                        // null or its lookup throws; if the icon also throws, the result is null.
                        bitmap = tab.getImage();

                        if (bitmap == null)
                        {
                            bitmap = tab.getIcon();
                        }
                    }
                    catch (Exception e)
                    {
                        try
                        {
                            bitmap = tab.getIcon();
                        }
                        catch (Exception ex)
                        {
                            bitmap = null;
                        }
                    }

                    return bitmap;
                }
            }.setTarget(holder.image)
                .setAnimate(false)
                .setRunSync(false));
        }

        @Override
        public int getItemCount()
        {
            return getTabs().size();
        }

        public abstract List<BrowserTab> getTabs();

        /**
         * Returns null instead of throwing for an index outside 0..size-1, and each caller in this
         * view checks for null before using the tab.
         */
        public synchronized BrowserTab getTab(int index)
        {
            return index >= 0 && index < getTabs().size() ? getTabs().get(index) : null;
        }

        public TabAdapter setListener(TabItemListener listener)
        {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Gives each item the same spacing on all four sides, so neighbours end up twice the spacing
     * apart: with 16 pixels, cards sit 32 pixels from each other and 16 inside the list's content
     * edge.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration
    {
        private int spacing;

        public SpacingDecoration(int spacing)
        {
            this.spacing = spacing;
        }

        /**
         * Reads the dimension resource as whole pixels for the current display.
         */
        public SpacingDecoration(Context context, int resId)
        {
            this(context.getResources().getDimensionPixelSize(resId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}

/*
 * Navigation drawer: a header with icon, title, subtitle and shadow, above a ListView of NavItem
 * rows backed by NavAdapter. Rows are either IconItem entries (type 0) with an icon and title, or
 * DividerItem entries (type 1). Selection is a flag on each item and changes only through select,
 * which marks items by id and rebinds the list. A selected icon row shows a bold title, and an
 * accent-tinted icon once a ThemeSettings has been given. A tap reports the row's id to the
 * SelectionListener but does not change the selection itself.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cydera.ui.AppResources;
import com.cydera.ui.Image;
import com.cydera.ui.Shadow;
import com.cydera.ui.Text;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.theme.ThemeSettings;

import java.util.ArrayList;
import java.util.Iterator;

public class Navigation extends FrameLayout {

    protected Shadow headerShadow;
    protected Image headerIcon;
    protected Text headerTitle;
    protected Text headerSubtitle;
    protected LinearLayout header;

    protected ListView list;

    protected SelectionListener listener;

    protected NavAdapter adapter;

    public Navigation(Context context) {
        this(context, null);
    }

    public Navigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Navigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, AppResources.LayoutRes.view_navigation, this);

        headerShadow = (Shadow) findViewById(AppResources.IdRes.header_shadow);
        headerIcon = (Image) findViewById(AppResources.IdRes.header_icon);
        headerTitle = (Text) findViewById(AppResources.IdRes.header_title);
        headerSubtitle = (Text) findViewById(AppResources.IdRes.header_subtitle);
        header = (LinearLayout) findViewById(AppResources.IdRes.header);
        list = (ListView) findViewById(AppResources.IdRes.list);

        adapter = new NavAdapter();

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AppResources.StyleableIds.com_cydera_ui, defStyleAttr, 0);

        // The selector color comes from the coloringSelector attribute and defaults to the
        // black_pressed resource color.
        setSelectorColor(typedArray.getColor(
                AppResources.StyleableIds.com_cydera_ui_coloringSelector,
                ColorUtil.getColor(getResources(), AppResources.ColorRes.black_pressed)
        ));

        typedArray.recycle();

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only reports the id; the caller has to call select to move the highlight.
                if (listener != null)
                    listener.onItemSelected(((NavItem) adapter.getItem(position)).getId());
            }
        });
    }

    public Navigation setHeaderTitle(int title) {
        headerTitle.setText(title);
        return this;
    }

    public Navigation setHeaderSubtitle(int subtitle) {
        headerSubtitle.setText(subtitle);
        return this;
    }

    public Navigation setHeaderIcon(int drawable) {
        headerIcon.setImageResource(drawable);
        return this;
    }

    public Navigation setHeaderColoring(int color) {
        headerIcon.setColoringBackground(color);
        return this;
    }

    /**
     * colors must not be null. The adapter stores them without rebinding, so rows pick up the new
     * tints on their next rebind, for example after select or addItem.
     */
    public Navigation setColorTheme(ThemeSettings colors) {
        adapter.setColors(colors);
        headerIcon.setColoringBackground(colors.accentColor);

        // mutate keeps the dark primary tint from reaching other views that share the header's
        // background drawable.
        if (header.getBackground() != null)
            header.getBackground().mutate().setColorFilter(colors.primaryDarkColor, PorterDuff.Mode.MULTIPLY);

        return this;
    }

    public Navigation setSelectorColor(int color) {
        final Drawable ripple = BackgroundDrawables.createSelector(0, color);
        list.setSelector(ripple);
        return this;
    }

    /**
     * An id that matches no item clears every selection. When callback is true, the listener hears
     * the id even if no item has it.
     */
    public Navigation select(int id, boolean callback) {
        adapter.selectItem(id);

        if (callback && listener != null)
            listener.onItemSelected(id);

        return this;
    }

    public int getSelected() {
        return adapter.getSelectedId();
    }

    public Navigation addItem(NavItem item) {
        adapter.addItem(item);
        return this;
    }

    public Navigation removeItem(int id) {
        adapter.removeItem(id);
        return this;
    }

    public Navigation setSelectionListener(SelectionListener listener) {
        this.listener = listener;
        return this;
    }

    public interface SelectionListener {
        void onItemSelected(int id);
    }

    /**
     * Base row: id identifies it for select and removeItem, type picks its layout (0 or 1), and
     * selected marks a highlighted row.
     */
    public static class NavItem {

        public int id;
        public int type;
        public boolean selected;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public boolean isSelected() {
            return selected;
        }

        public NavItem setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

    }

    public static class IconItem extends NavItem {
        private int icon;
        private int title;

        public IconItem(int id) {
            this.id = id;
            this.type = 0;
        }

        public int getIcon() {
            return icon;
        }

        public IconItem setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public int getTitle() {
            return title;
        }

        public IconItem setTitle(int title) {
            this.title = title;
            return this;
        }
    }

    /**
     * A divider's id is left at 0, so removeItem(0) and select(0) also match dividers.
     */
    public static class DividerItem extends NavItem {
        public DividerItem() {
            this.type = 1;
        }
    }

    /**
     * Caches an icon row's icon and title views in its tag, so recycled rows skip findViewById.
     */
    protected static class ItemHolder {
        public Image icon;
        public Text title;
    }

    protected static class NavAdapter extends BaseAdapter {

        private ArrayList<NavItem> items;
        private ThemeSettings colors;

        public NavAdapter() {
            items = new ArrayList<>();
        }

        public void setColors(ThemeSettings colors) {
            this.colors = colors;
        }

        public void addItem(NavItem item) {
            items.add(item);
            notifyDataSetChanged();
        }

        /**
         * Removes every item with that id, not just the first, so items sharing an id are removed
         * together.
         */
        public void removeItem(int id) {
            for (Iterator<NavItem> iterator = items.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getId() == id)
                    iterator.remove();
            }

            notifyDataSetChanged();
        }

        /**
         * Every item with a matching id is marked, so items sharing an id are selected together,
         * and all other items are cleared.
         */
        public void selectItem(int id) {
            for (NavItem item : items)
                item.setSelected(item.getId() == id);

            notifyDataSetChanged();
        }

        /**
         * Returns the first selected item in list order, or 0 when none is selected. Since 0 is
         * also a divider's id, the result cannot tell "nothing selected" apart from a selected
         * item with id 0.
         */
        public int getSelectedId() {
            for (NavItem navItem : items)
                if (navItem.isSelected())
                    return navItem.getId();
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NavItem item = items.get(position);
            View result = convertView;

            // ListView recycles views per getItemViewType, so a non-null convertView already has
            // this row's type. Types must be 0 or 1 to get a new view built.
            int type = getItemViewType(position);

            // Type 0 is an icon item, type 1 a divider
            if (result == null) {
                switch (type) {
                    case 0:
                        ItemHolder viewHolder = new ItemHolder();
                        result = LayoutInflater.from(parent.getContext()).inflate(
                                AppResources.LayoutRes.view_navigation_item, parent, false);

                        viewHolder.icon = (Image) result.findViewById(AppResources.IdRes.icon);
                        viewHolder.title = (Text) result.findViewById(AppResources.IdRes.title);
                        result.setTag(viewHolder);
                        break;

                    case 1:
                        result = LayoutInflater.from(parent.getContext()).inflate(
                                AppResources.LayoutRes.view_navigation_divider, parent, false);
                        break;
                }
            }

            switch (type) {
                case 0:
                    // A type-0 item must be an IconItem, or this cast throws.
                    IconItem iconItem = (IconItem) item;
                    ItemHolder holder = (ItemHolder) result.getTag();

                    holder.icon.setImageResource(iconItem.getIcon());
                    holder.title.setText(iconItem.getTitle());

                    holder.title.setTypeface(null, iconItem.isSelected() ? Typeface.BOLD : Typeface.NORMAL);

                    // Until setColorTheme has supplied colors, the icon keeps whatever tint it
                    // already had.
                    if (colors != null)
                        holder.icon.setColoringPrimary(iconItem.isSelected() ? colors.accentColor : colors.primaryColor);
                    break;

                case 1:
                    break;
            }

            return result;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        /**
         * Must cover every type value in use, 0 and 1, because ListView keeps one recycle pool per
         * type.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

}

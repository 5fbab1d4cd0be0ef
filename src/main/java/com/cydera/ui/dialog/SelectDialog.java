/*
 * Shows a single-choice list of items with radio buttons, optional icons and one action button. A
 * tapped row is first marked selected in the adapter by its id, which clears every other item. It
 * is then reported to itemClickListener along with this dialog, and the dialog stays open. The
 * action button reports onAction and then dismisses. Selection is stored in the SelectItem objects
 * themselves, so row taps and setSelected change the caller's items.
 */
package com.cydera.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.cydera.ui.AppResources;
import com.cydera.ui.Button;
import com.cydera.ui.Image;
import com.cydera.ui.Text;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.util.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectDialog extends BaseDialog {
    protected Text title;
    protected ListView list;
    protected Button action;

    protected SelectActionListener actionListener;
    protected SelectListener itemClickListener;

    protected SelectAdapter adapter;

    public SelectDialog(Activity activity) {
        super(activity);
    }

    public SelectDialog(Context context, WindowManager windowManager) {
        super(context, windowManager);
    }

    @Override
    protected void setUp() {
        super.setUp();

        inflateLayout(AppResources.LayoutRes.dialog_select);

        title = (Text) findViewById(AppResources.IdRes.text);
        list = (ListView) findViewById(AppResources.IdRes.list);
        action = (Button) findViewById(AppResources.IdRes.action);

        adapter = new SelectAdapter();

        title.setTypeface(null, Typeface.BOLD);

        // The listener runs before dismiss; with no listener, the button only dismisses.
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
                dismiss();
            }
        });

        list.setAdapter(adapter);
        // Pressed rows are shaded with the black_pressed colour; unpressed rows stay transparent.
        list.setSelector(BackgroundDrawables.createSelector(Color.TRANSPARENT,
                ColorUtil.getColor(getResources(), AppResources.ColorRes.black_pressed)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the item id, not the position, because selectById matches on item
                // ids.
                adapter.selectById((int) id);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(SelectDialog.this, (SelectItem) adapter.getItem(position));
                }
            }
        });
    }

    public SelectDialog setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(View.VISIBLE);

        return this;
    }

    public SelectDialog setActionText(int resId) {
        action.setText(resId);

        return this;
    }

    public SelectDialog setTextColor(int color) {
        action.setTextColor(color);
        adapter.setCheckedColor(color);

        return this;
    }

    /**
     * Selects the item with this id and clears all others; an id that matches nothing leaves every
     * item unselected. Call it after setItems, since it works only on the list held at that
     * moment.
     */
    public SelectDialog setSelected(int id) {
        adapter.selectById(id);

        return this;
    }

    /**
     * The adapter keeps this list itself, so selection flags set later are written into the
     * caller's items.
     */
    public SelectDialog setItems(List<SelectItem> item) {
        adapter.setItems(item);

        return this;
    }

    /**
     * Arrays.asList wraps the array, so the adapter shares the same SelectItem objects with the
     * caller.
     */
    public SelectDialog setItems(final SelectItem[] list) {
        adapter.setItems(Arrays.asList(list));

        return this;
    }

    public SelectDialog setItemClickListener(SelectListener listener) {
        this.itemClickListener = listener;

        return this;
    }

    public interface SelectActionListener {
        void onAction();
    }

    public interface SelectListener {
        void onItemClick(SelectDialog dialog, SelectItem item);
    }

    /**
     * Row model: selected drives the radio button, and a null icon hides the row's image view.
     */
    public static class SelectItem {
        private int id;
        private boolean selected;
        private String label;
        private Drawable icon;

        public boolean isSelected() {
            return selected;
        }

        public SelectItem setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public int getId() {
            return id;
        }

        public SelectItem setId(int id) {
            this.id = id;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public SelectItem setLabel(String label) {
            this.label = label;
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public SelectItem setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }
    }

    public static class ItemViewHolder {
        public RadioButton radio;
        public Text title;
        public Image icon;
    }

    /**
     * Single-choice adapter: each item's selected flag drives its radio button, and checkedColor
     * tints every radio.
     */
    public static class SelectAdapter extends BaseAdapter {
        private List<SelectItem> items = new ArrayList<>();
        /**
         * Stays 0 until setCheckedColor is called. It is reapplied on every bind, so a change
         * needs only a redraw.
         */
        private int checkedColor;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ItemViewHolder holder = new ItemViewHolder();

            View view = convertView;

            if (view == null) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(AppResources.LayoutRes.view_setting_radio, parent, false);
                holder.title = (Text) view.findViewById(AppResources.IdRes.text);
                holder.radio = (RadioButton) view.findViewById(AppResources.IdRes.radio);
                // The radio button ignores clicks and focus, so a tap on the row reaches the
                // ListView's item click listener instead of toggling the radio directly.
                holder.radio.setClickable(false);
                holder.radio.setFocusable(false);
                holder.icon = (Image) view.findViewById(AppResources.IdRes.image);

                view.setTag(holder);
            }

            ItemViewHolder tag = (ItemViewHolder) view.getTag();
            tag.title.setText(items.get(position).getLabel());
            tag.radio.setChecked(items.get(position).isSelected());
            // mutate gives this radio's background its own state before the filter is set, so the
            // tint does not spread to other drawables loaded from the same resource.
            tag.radio.getBackground().mutate().setColorFilter(checkedColor, PorterDuff.Mode.MULTIPLY);
            tag.icon.setImageDrawable(items.get(position).getIcon());
            // A null icon hides the image and removes its space; any other icon makes it visible,
            // which matters for recycled rows.
            tag.icon.setVisibility(items.get(position).getIcon() == null ? View.GONE : View.VISIBLE);

            return view;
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
            // Item id, which the click handler passes on to selectById.
            return items.get(position).getId();
        }

        /**
         * Redraws so visible radio buttons pick up the new tint.
         */
        public void setCheckedColor(int checkedColor) {
            this.checkedColor = checkedColor;
            notifyDataSetChanged();
        }

        public void setItems(List<SelectItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        // Marks the item whose id matches as selected.
        public void selectById(int id) {
            // Every item is rewritten, not just the match. With ids 3, 5 and 7 and id 5, only the
            // middle item ends up selected; duplicate ids would all be selected.
            for (SelectItem selectItem : items) {
                selectItem.setSelected(selectItem.getId() == id);
            }
            notifyDataSetChanged();
        }
    }
}

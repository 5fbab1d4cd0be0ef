/*
 * Shows a titled list of labelled items with one action button. setUp inflates the layout,
 * attaches an ItemAdapter to the ListView and wires the clicks. An item tap is reported to
 * itemClickListener with the tapped ListItem and leaves the dialog open. The action button reports
 * onAction and then dismisses. setItems replaces the adapter's backing list and refreshes the
 * rows.
 */
package com.cydera.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cydera.ui.AppResources;
import com.cydera.ui.Button;
import com.cydera.ui.Text;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.util.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListDialog extends BaseDialog {
    protected Text title;
    protected ListView list;
    protected Button action;

    protected ListActionListener actionListener;
    protected ItemClickListener itemClickListener;

    protected ItemAdapter adapter;

    public ListDialog(Activity activity) {
        super(activity);
    }

    public ListDialog(Context context, WindowManager manager) {
        super(context, manager);
    }

    /**
     * Runs inside the base constructor, so the adapter and views exist before any setter is
     * called.
     */
    @Override
    protected void setUp() {
        super.setUp();

        inflateLayout(AppResources.LayoutRes.dialog_action);

        title = (Text) findViewById(AppResources.IdRes.text);
        list = (ListView) findViewById(AppResources.IdRes.list);
        action = (Button) findViewById(AppResources.IdRes.action);

        adapter = new ItemAdapter();

        title.setTypeface(null, Typeface.BOLD);

        // The listener runs before dismiss; with no listener, the button only dismisses.
        action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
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
                Log.i(this.getClass().getName(), "onItemClick");
                if (itemClickListener != null) {
                    // The dialog itself is passed so the listener can dismiss it, because an item
                    // tap never dismisses by itself.
                    itemClickListener.onItemClick(ListDialog.this, ((ListItem) adapter.getItem(position)));
                }
            }
        });
    }

    public ListDialog setTitle(int resId) {
        title.setText(resId);
        title.setVisibility(View.VISIBLE);

        return this;
    }

    public ListDialog setTitle(String title) {
        if (title == null) {
            this.title.setVisibility(View.GONE);
        } else {
            this.title.setText(title);
            this.title.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public ListDialog setActionText(int resId) {
        action.setText(resId);

        return this;
    }

    public ListDialog setActionTextColor(int color) {
        action.setTextColor(color);

        return this;
    }

    /**
     * Arrays.asList wraps the array without copying, so later writes to its slots appear on the
     * next redraw. A null array throws NullPointerException.
     */
    public ListDialog setItems(final ListItem[] list) {
        adapter.setItems(Arrays.asList(list));

        return this;
    }

    public ListDialog setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;

        return this;
    }

    public interface ListActionListener {
        void onAction();
    }

    public interface ItemClickListener {
        void onItemClick(ListDialog dialog, ListItem item);
    }

    /**
     * Plain row model: the id becomes the adapter's item id, and the label becomes the row text.
     */
    public static class ListItem {
        private int itemId;
        private String label;

        public int getId() {
            return itemId;
        }

        public ListItem setId(int id) {
            this.itemId = id;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public ListItem setLabel(String label) {
            this.label = label;
            return this;
        }
    }

    public static class ViewHolder {
        public Text title;
    }

    /**
     * Adapter over a replaceable list; positions index straight into items.
     */
    public static class ItemAdapter extends BaseAdapter {
        private List<ListItem> items = new ArrayList<>();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder = new ViewHolder();

            View view = convertView;

            // A row view is inflated only when no recycled view is supplied. A recycled view
            // carries the holder stored in its tag, so each row view looks up its title only once.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.view_setting, parent, false);
                holder.title = (Text) view.findViewById(AppResources.IdRes.text);

                view.setTag(holder);
            }

            ((ViewHolder) view.getTag()).title.setText(items.get(position).getLabel());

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
            // Returns the item's own id, which reaches the click listener as its id argument.
            return items.get(position).getId();
        }

        /**
         * Keeps the given list itself; notifyDataSetChanged makes the ListView redraw from it.
         */
        public void setItems(List<ListItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}

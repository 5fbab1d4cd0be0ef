/*
 * Offers a grid of colored circles, one for each theme id in ThemeSettings.THEME_IDS, and reports
 * the tapped one as a ThemeSettings. ColorAdapter builds each cell as a square Image sized from
 * the grid's column width, and Colors forwards that width whenever setColumnWidth runs. A click
 * looks the item up through the adapter and passes it to the listener if one is set.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.cydera.ui.AppResources;
import com.cydera.ui.Image;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.theme.ThemeSettings;

import java.util.ArrayList;

public class Colors extends GridView {

    protected ColorAdapter adapter;
    /**
     * Last width passed to setColumnWidth, kept so it can be handed on to the adapter.
     */
    protected int columnWidth;

    protected OnColorSelectedListener listener;

    public Colors(Context context) {
        this(context, null);
    }

    public Colors(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Colors(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        adapter = new ColorAdapter(context);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem builds a fresh ThemeSettings from the theme id at that position on each
                // call.
                if (listener != null)
                    listener.onColorSelected((ThemeSettings) parent.getAdapter().getItem(position));
            }
        });

        setAdapter(adapter);
        setNumColumns(GridView.AUTO_FIT);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setDrawSelectorOnTop(true);
        // Pressed feedback is an oval in the black_pressed color, drawn over the circle because
        // the selector sits on top.
        setSelector(BackgroundDrawables.createOvalBackground(0, ColorUtil.getColor(getResources(), AppResources.ColorRes.black_pressed)));

        // columnWidth has no field initializer, so a width set by the GridView constructor before
        // the adapter existed survives to this point and is passed on here.
        adapter.setColumnWidth(columnWidth);
    }

    @Override
    public void setColumnWidth(int width) {
        super.setColumnWidth(width);
        this.columnWidth = width;

        // May be called by the GridView constructor before the adapter exists
        if (adapter != null)
            adapter.setColumnWidth(columnWidth);
    }

    public static class ColorAdapter extends BaseAdapter {

        protected Context context;
        protected ArrayList<Integer> colors;

        protected int columnWidth;

        public ColorAdapter(Context context) {
            this.context = context;

            this.colors = new ArrayList<>();

            for (int theme : ThemeSettings.THEME_IDS)
                colors.add(theme);
        }

        /**
         * notifyDataSetChanged rebinds the cells, which makes getView apply the new size to the
         * visible ones.
         */
        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return colors.size();
        }

        @Override
        public Object getItem(int position) {
            return ThemeSettings.fromTheme(context, colors.get(position));
        }

        @Override
        public long getItemId(int position) {
            // The theme id itself serves as the item id.
            return colors.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new Image(parent.getContext());
                // The tag points at the view itself, so getTag below yields the Image for both new
                // and recycled views.
                convertView.setTag(convertView);
            }
            // The size is set on every bind, so a recycled view takes a later column width too.
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));

            Image view = (Image) convertView.getTag();
            view.setImageResource(AppResources.Drawables.shape_circle);
            // The circle shape is tinted with the theme's primary color using MULTIPLY.
            view.setColorFilter(((ThemeSettings) getItem(position)).primaryColor, PorterDuff.Mode.MULTIPLY);

            return convertView;
        }

    }

    public interface OnColorSelectedListener {
        void onColorSelected(ThemeSettings colors);
    }

}

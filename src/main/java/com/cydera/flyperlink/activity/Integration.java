/*
 * Lets the user choose which apps returned by Browsers.queryApps are enabled as integrations,
 * shown as a label-sorted list of switches. The enabled package names are stored in
 * IntegrationPreferences. Tapping a row flips that item's flag, adds or removes its package name,
 * and saves the preferences. On each resume an AsyncTask rebuilds the list off the main thread
 * from the app query and the current preferences. The preference holder is registered in onCreate
 * and unregistered and released in onDestroy. While registered, its change callback re-syncs every
 * row's switch with the stored set.
 */
package com.cydera.flyperlink.activity;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.preferences.IntegrationPreferences;
import com.cydera.flyperlink.util.Browsers;
import com.cydera.ui.Image;
import com.cydera.ui.Text;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.prefs.JsonPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Integration extends ThemedActivity {
    private JsonPreference<IntegrationPreferences> preferencesHolder;
    private IntegrationPreferences preferences;
    private ListView list;

    private IntegrationAdapter adapter;
    private RelativeLayout loadingView;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate (Bundle saved) {
        super.onCreate(saved);

        Analytics.send(new Analytics.AnalyticsBuilder()
                .setApplication(getApplication())
                .setName(getClass().getName()));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Replaces the working copy and calls refreshList, which re-derives each row's flag from
        // the new set.
        this.preferencesHolder = new JsonPreference<IntegrationPreferences>(this, IntegrationPreferences.class, ".IntegrationPreferences", "v1") {
            @Override
            public void onValueChanged(IntegrationPreferences preferences) {
                Integration.this.preferences = preferences;
                refreshList();
            }
        };

        preferencesHolder.register();

        this.preferences = preferencesHolder.loadOrDefault(IntegrationPreferences.getDefault(this));

        this.adapter = new IntegrationAdapter();
        this.list = (ListView) findViewById(R.id.list);

        list.setSelector(BackgroundDrawables.createSelector(Color.TRANSPARENT, ColorUtil.getColor(getResources(), R.color.black_pressed)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The item's flag is flipped first, then the preference set follows it. The
                // contains checks mean a package is never added twice or removed when absent, and
                // the preferences are saved only when the set actually changes.
                AppItem appItem = (AppItem) adapter.getItem(position);
                appItem.setEnabled(!appItem.isEnabled());

                if (appItem.isEnabled()) {
                    if (!preferences.getIntegrations().contains(appItem.getPackageName())) {
                        preferences.addIntegration(appItem.getPackageName());
                        preferencesHolder.save(preferences);
                    }
                } else {
                    if (preferences.getIntegrations().contains(appItem.getPackageName())) {
                        preferences.deleteIntegration(appItem.getPackageName());
                        preferencesHolder.save(preferences);
                    }
                }
            }
        });

        list.setAdapter(adapter);

        this.loadingView = (RelativeLayout) findViewById(R.id.loading);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPreExecute shows the loading overlay before the query runs. onPostExecute replaces the
        // adapter's items and hides the overlay again.
        new AsyncTask<Void, Void, List<AppItem>>() {
            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected List<AppItem> doInBackground(Void... params) {
                List<ResolveInfo> resolveInfos = Browsers.queryApps(Integration.this);
                List<AppItem> appItems = new ArrayList<>();

                // Any app whose info lookup throws is skipped silently, so the list can hold fewer
                // entries than the query returned. The icon and the label each fetch the
                // ApplicationInfo separately.
                for (ResolveInfo resolveInfo : resolveInfos) {
                    try {
                        appItems.add(new AppItem()
                                .setPackageName(resolveInfo.activityInfo.packageName)
                                .setEnabled(preferences.getIntegrations().contains(resolveInfo.activityInfo.packageName))
                                .setIcon(getPackageManager().getApplicationInfo(resolveInfo.activityInfo.packageName, 0).loadIcon(getPackageManager()))
                                .setLabel(getPackageManager().getApplicationInfo(resolveInfo.activityInfo.packageName, 0).loadLabel(getPackageManager()).toString()));
                    } catch (Exception e) {

                    }
                }

                // String.compareTo is case-sensitive, so upper case sorts first: "Zeta" comes
                // before "alpha".
                Collections.sort(appItems, new Comparator<AppItem>() {
                    @Override
                    public int compare(AppItem lhs, AppItem rhs) {
                        return lhs.getLabel().compareTo(rhs.getLabel());
                    }
                });

                return appItems;
            }

            @Override
            protected void onPostExecute(List<AppItem> appItems) {
                adapter.setItems(appItems);
                loadingView.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();

        preferencesHolder.unregister();
        preferencesHolder.release();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected int getLayoutId () {
        return R.layout.activity_integration;
    }

    @Override
    protected int getDefaultColoringId () {
        return 6;
    }

    @Override
    protected Toolbar createToolbar () {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Recomputes each current row's flag from the preference set and redraws. It only covers the
     * items already in the adapter.
     */
    public void refreshList() {
        for (AppItem item : adapter.items) {
            item.setEnabled(preferences.getIntegrations().contains(item.getPackageName()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolder {
        public Image icon;
        public Text label;
        public SwitchCompat checkBox;
    }

    /**
     * Row model. Each setter returns this, so doInBackground can build an item in one chain.
     */
    public static class AppItem {
        private boolean enabled;
        private String label;
        private String packageName;
        private Drawable icon;

        public boolean isEnabled() {
            return enabled;
        }

        public AppItem setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public String getLabel() {
            return label;
        }

        public AppItem setLabel(String label) {
            this.label = label;
            return this;
        }

        public String getPackageName() {
            return packageName;
        }

        public AppItem setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public AppItem setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }
    }

    public static class IntegrationAdapter extends BaseAdapter {
        public List<AppItem> items = new ArrayList<AppItem>();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflation and view lookup happen only for new rows. A recycled row reuses the holder
            // stored in its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.view_integration, parent, false);

                ViewHolder viewHolder = new ViewHolder();

                viewHolder.icon = (Image) convertView.findViewById(R.id.image);
                viewHolder.label = (Text) convertView.findViewById(R.id.text);

                viewHolder.checkBox = (SwitchCompat) convertView.findViewById(R.id.box);
                // The switch takes no clicks or focus, so taps reach the list's item click
                // listener, which does the toggling. The switch only displays isEnabled.
                viewHolder.checkBox.setClickable(false);
                viewHolder.checkBox.setFocusable(false);

                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            viewHolder.icon.setImageDrawable(items.get(position).getIcon());
            viewHolder.label.setText(items.get(position).getLabel());
            viewHolder.checkBox.setChecked(items.get(position).isEnabled());

            return convertView;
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
            // AppItem does not override hashCode, so each id is the identity hash of that item
            // object and changes whenever the list is rebuilt.
            return items.get(position).hashCode();
        }

        /**
         * Stores the given list itself, not a copy, and redraws.
         */
        public void setItems(List<AppItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}

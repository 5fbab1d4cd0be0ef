/*
 * Settings screen for the user's list of redirect hosts kept in RedirectPreferences. The
 * preference holder is registered, so each stored change replaces redirectPrefs and pushes the new
 * list into the adapter through refreshRedirects. Tapping a row opens a dialog whose only item
 * deletes that host. The FAB opens an input dialog that normalizes the entered text, reduces it to
 * a domain or host and adds it unless it is already present. Neither handler refreshes the list
 * itself. They save the changed preferences, and the list is updated by onValueChanged and again
 * in onResume.
 */
package com.cydera.flyperlink.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.util.UrlUtils;
import com.cydera.flyperlink.preferences.RedirectPreferences;
import com.cydera.ui.Text;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.dialog.InputDialog;
import com.cydera.ui.dialog.ListDialog;
import com.cydera.ui.drawable.BackgroundDrawables;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.util.ColorUtil;
import com.cydera.ui.widget.Fab;
import com.cydera.ui.widget.Toasts;

import java.util.ArrayList;
import java.util.List;

public class Redirect extends ThemedActivity {

    private JsonPreference<RedirectPreferences> redirectPrefsHolder;
    private RedirectPreferences redirectPrefs;

    private RedirectAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.track(new Analytics.AnalyticsBuilder()
                .setApplication(getApplication())
                .setScreenName(getClass().getName())
        );

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.redirectPrefsHolder = new JsonPreference<RedirectPreferences>(
                this,
                RedirectPreferences.class,
                ".RedirectPreferences",
                "v1") {
            @Override
            public void onValueChanged(RedirectPreferences preferences) {
                // Swaps in the new preferences before refreshing, because refreshRedirects reads
                // the field.
                redirectPrefs = preferences;
                refreshRedirects();
            }
        };
        // Registered before loading, since this screen has to follow changes while it is open.
        // onDestroy undoes both registration and holder.
        this.redirectPrefsHolder.register();
        this.redirectPrefs = this.redirectPrefsHolder.loadOrDefault(RedirectPreferences.getDefault(this));

        this.listAdapter = new RedirectAdapter();
        // setHosts keeps the list reference it is given rather than copying it.
        this.listAdapter.setHosts(redirectPrefs.getRedirects());

        ListView listView = (ListView) findViewById(R.id.list);
        assert listView != null;

        listView.setSelector(BackgroundDrawables.createSelector(Color.TRANSPARENT, ColorUtil.getColor(getResources(), R.color.black_pressed)));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final so the dialog callback deletes the host that was tapped, even
                // if the list changes meanwhile.
                final String host = (String) listAdapter.getItem(position);
                new ListDialog(Redirect.this)
                        .setTitle(host)
                        .setActionText(R.string.action_cancel)
                        .setActionTextColor(coloring.accentColor)
                        .setItems(new ListDialog.ListItem[]{new ListDialog.ListItem()
                                .setLabel(getString(R.string.action_delete)).setId(1)})
                        .setItemClickListener(new ListDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(ListDialog dialog, ListDialog.ListItem item) {
                                // The dialog holds only the delete item, so any item click deletes
                                // without checking the item id.
                                redirectPrefs.deleteRedirect(host);
                                redirectPrefsHolder.save(redirectPrefs);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        listView.setAdapter(listAdapter);

        Fab fab = (Fab) findViewById(R.id.fab);

        assert fab != null;
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new InputDialog(Redirect.this)
                        .setTitle(R.string.settings_redirect_host)
                        .setSubtitle(R.string.settings_redirect_host_description)
                        .setHint(R.string.settings_redirect_host_hint)
                        .setActionText(R.string.action_save)
                        .setDismissText(R.string.action_cancel)
                        .setTextColor(coloring != null ? coloring.accentColor : ColorUtil.getColor(view.getResources(), R.color.black))
                        .setListener(new InputDialog.InputListener() {
                            @Override
                            public void onConfirm(String text) {
                                // Input that normalizes to null, or null input, is rejected with
                                // the invalid-host toast. Otherwise the normalized form replaces
                                // the raw text.
                                if (text != null && UrlUtils.normalize(text) != null) {
                                    text = UrlUtils.normalize(text);

                                    String domain;

                                    // The domain is preferred; the host is used only when no
                                    // domain can be taken from the text.
                                    if (UrlUtils.getDomain(text) != null)
                                        domain = UrlUtils.getDomain(text);
                                    else
                                        domain = UrlUtils.getHost(text);


                                    // Duplicates are found by exact string match on the stored
                                    // entries and get a toast instead of being saved twice.
                                    if (redirectPrefs.getRedirects().contains(domain)) {
                                        Toasts.show(Redirect.this, R.string.settings_redirect_host_already_exists);
                                    } else {
                                        redirectPrefs.addRedirect(domain);
                                        redirectPrefsHolder.save(redirectPrefs);
                                    }
                                } else {
                                    Toasts.show(Redirect.this, R.string.settings_redirect_host_invalid);
                                }
                            }

                            @Override
                            public void onCancel() {
                                // intentionally left blank
                            }
                        }).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reads the list on every return to the screen, on top of the change callback.
        refreshRedirects();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters before releasing, undoing the order used in onCreate.
        this.redirectPrefsHolder.unregister();
        this.redirectPrefsHolder.release();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_redirect;
    }

    @Override
    protected int getDefaultColoringId() {
        return 6;
    }

    @Override
    protected Toolbar createToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * Reads the current redirectPrefs, so callers must set that field first; called from
     * onValueChanged and onResume.
     */
    public void refreshRedirects() {
        this.listAdapter.setHosts(redirectPrefs.getRedirects());
    }

    /**
     * Caches the row's label so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public Text label;
    }

    public static class RedirectAdapter extends BaseAdapter {

        /**
         * Starts empty, so getCount is 0 until setHosts is called.
         */
        public List<String> hosts = new ArrayList<>();

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Only newly inflated rows get a holder; recycled views already carry one as their
            // tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.view_setting, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.label = (Text) view.findViewById(R.id.text);

                view.setTag(holder);
            }

            ((ViewHolder) view.getTag()).label.setText(hosts.get(position));

            return view;
        }

        @Override
        public int getCount() {
            return hosts.size();
        }

        @Override
        public Object getItem(int position) {
            return hosts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the host string's hash, so equal strings give the same id.
            return hosts.get(position).hashCode();
        }

        public void setHosts(List<String> hosts) {
            // Replaces the backing list and tells the ListView to redraw from it.
            this.hosts = hosts;
            notifyDataSetChanged();
        }
    }
}

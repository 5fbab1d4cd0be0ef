/*
 * Shows the changelog read from a raw resource, with an up arrow on the toolbar that goes back.
 */
package com.cydera.flyperlink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.widget.Changelog;

public class Changes extends ThemedActivity {

    public static void start(final Context context) {
        final Intent intent = new Intent(context, Changes.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changes;
    }

    @Override
    protected int getDefaultColoringId() {
        return 6;
    }

    @Override
    protected Toolbar createToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackScreen(new Analytics.AnalyticsBuilder().setContext(getApplication())
                .setScreen(getClass().getName()));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final Changelog changelog = (Changelog) findViewById(R.id.changelog);
        // The changelog view reads its entries from the R.raw.change resource.
        changelog.loadChangelog(R.raw.change);
    }

    @Override
    public boolean onSupportNavigateUp() {
        try {
            onBackPressed();

        } catch (final Exception e) {
            // Failures while navigating back are ignored
        }
        // Returns true even when going back threw, so the up event always counts as handled.
        return true;
    }

}

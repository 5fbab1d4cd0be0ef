/*
 * Hands an incoming URI to a browser package through BridgeActivity. setup loads the stored
 * ChromePreferences into a field that the holder's change callback keeps current, and getPackage
 * reads that field to pick the configured package or falls back to the default from PackageUtils.
 * openUri is the other path: it shows the failure toast and opens the URI with a plain view
 * intent.
 */
package com.cydera.flyperlink.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.cydera.chromer.BridgeActivity;
import com.cydera.chromer.PackageUtils;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.util.IntentUtils;
import com.cydera.flyperlink.preferences.ChromePreferences;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.widget.Toasts;

public class OpenChrome extends BridgeActivity {

    private JsonPreference<ChromePreferences> chromePrefsHolder;

    private ChromePreferences chromePrefs;

    @Override
    public void setup() {
        chromePrefsHolder = new JsonPreference<ChromePreferences>(
                this,
                ChromePreferences.class,
                ".ChromePreferences",
                "v1") {
            @Override
            public void onValueChanged(ChromePreferences preferences) {
                // Replaces the cached preferences so that later getPackage calls see the new
                // package name.
                chromePrefs = preferences;
            }
        };

        // Falls back to ChromePreferences.getDefault when nothing is stored, so chromePrefs is
        // non-null once setup has run.
        chromePrefs = chromePrefsHolder.loadOrDefault(ChromePreferences.getDefault(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.track(new Analytics.AnalyticsBuilder()
                .setApplication(getApplication())
                .setScreenName(getClass().getName())
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The holder is created in setup, so this release relies on setup having run before the
        // activity is destroyed.
        chromePrefsHolder.release();
    }

    @Override
    public String getPackage() {
        String packageName = chromePrefs.getPackageName();

        // A null package name means none is configured in the preferences, so the package comes
        // from PackageUtils instead.
        if (packageName == null) {
            packageName = PackageUtils.getDefaultPackage(this);
        }

        return packageName;
    }

    @Override
    public void openUri(Activity activity, Uri uri) {
        // The toast is shown first, then the URI goes out as an ordinary view intent through
        // IntentUtils.
        Toasts.show(activity, R.string.settings_engine_customtabs_failed);
        IntentUtils.start(activity, IntentUtils.createViewIntent(activity, uri.toString()));
    }

}

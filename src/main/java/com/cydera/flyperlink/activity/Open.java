package com.cydera.flyperlink.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.adblock.AdblockList;
import com.cydera.flyperlink.adblock.AppLinks;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.link.LinkHandler;
import com.cydera.flyperlink.flyper.service.ChromeService;
import com.cydera.flyperlink.flyper.service.TabService;
import com.cydera.flyperlink.parcel.TextParcel;
import com.cydera.flyperlink.preferences.IntegrationPreferences;
import com.cydera.flyperlink.preferences.RedirectPreferences;
import com.cydera.flyperlink.preferences.WebPreferences;
import com.cydera.flyperlink.util.UrlUtils;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.widget.Toasts;

/**
 * An invisible, non-layouted Activity as an entry point to Flyperlink.
 * The handling of URLs and openers (the targets to open an URL) is done in here.
 * <p>
 * This activity will finish immediately after each execution.
 */
public class Open extends ThemedActivity {

    private JsonPreference<WebPreferences> webPrefsHolder;
    private WebPreferences webPrefs;

    private JsonPreference<RedirectPreferences> redirectPrefsHolder;
    private RedirectPreferences redirectPrefs;

    private JsonPreference<IntegrationPreferences> integrationPrefsHolder;
    private IntegrationPreferences integrationPrefs;

    /**
     * Launches this Activity directly from a different location.
     *
     * @param context the context to launch from.
     * @param url the URL to open.
     */
    public static void launch(Context context, String url) {
        // Null or empty strings are dropped here, so no Intent is ever started without data.
        if (url == null) {
            return;
        }

        if (url.length() == 0) {
            return;
        }

        // No action is set on this Intent, so onCreate reads the URL from the Intent data through
        // its no-action branch.
        context.startActivity(new Intent(context, Open.class).setData(Uri.parse(url)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up analytics for the activity.
        Analytics.track(new Analytics.AnalyticsBuilder()
                .setApplication(getApplication())
                .setScreenName(getClass().getName())
        );

        // This check runs before the URL is read, so a link opened without the overlay permission
        // is dropped and the user is sent to Permissions instead.
        if (Permissions.needsOverlayPermission(this)) {
            Permissions.start(this);
            finish();
            return;
        }

        /*
        Check for the incoming intent and resolve the URL to open.
         */
        String url = null;
        // ACTION_SEND carries the URL as EXTRA_TEXT and ACTION_VIEW carries it as the data Uri.
        // Any other action leaves url null and ends in the invalid toast. An Intent without an
        // action, as built by launch, falls back to the data Uri.
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals(Intent.ACTION_SEND)) {
                if (getIntent().getExtras() != null) {
                    url = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
                }
            } else if (getIntent().getAction().equals(Intent.ACTION_VIEW)) {
                if (getIntent().getData() != null) {
                    url = getIntent().getData().toString();
                }
            }
        } else {
            if (getIntent() != null) {
                if (getIntent().getData() != null) {
                    url = getIntent().getData().toString();
                }
            }
        }

        /*
        Check if the intent actually contains a valid URL. If not, show a Toast and finish the
        activity.
         */
        if (url == null || url.length() == 0) {
            Toasts.show(getApplicationContext(), R.string.status_invalid);
            finish();
            return;
        }

        /*
        Register and load WebPreferences to determine whether Adblock is enabled or not.
         */
        this.webPrefsHolder = new JsonPreference<WebPreferences>(
                this,
                WebPreferences.class,
                ".WebPreferences",
                "v1") {
            @Override
            public void onValueChanged(WebPreferences preferences) {
                // A static activity, no need to observe changes.
            }
        };
        // The preferences are loaded once and never registered, because the activity finishes
        // before onCreate returns.
        this.webPrefs = this.webPrefsHolder.loadOrDefault(WebPreferences.getDefault(this));

        /*
        Register and load RedirectPreferences to determine the user-defined list of supported URLs.
         */
        this.redirectPrefsHolder = new JsonPreference<RedirectPreferences>(
                this,
                RedirectPreferences.class,
                ".RedirectPreferences",
                "v1") {
            @Override
            public void onValueChanged(RedirectPreferences preferences) {
                // A static activity, no need to observe changes.
            }
        };
        this.redirectPrefs = this.redirectPrefsHolder.loadOrDefault(RedirectPreferences.getDefault(this));

        /*
        Register and load IntegrationPreferences to determine the user-defined list of integrated
        apps.
         */
        this.integrationPrefsHolder = new JsonPreference<IntegrationPreferences>(
                this,
                IntegrationPreferences.class,
                ".IntegrationPreferences",
                "v1") {
            @Override
            public void onValueChanged(IntegrationPreferences preferences) {
                // A static activity, no need to observe changes.
            }
        };
        this.integrationPrefs = this.integrationPrefsHolder.loadOrDefault(IntegrationPreferences.getDefault(this));

        // When Adblock is off, the ad-block list is null. The URL is normalized before it is
        // opened.
        new LinkHandler(this)
                .setPreferredPackage(this.redirectPrefs.getBackupPackage())
                .setHostList(this.redirectPrefs.getRedirects())
                .setPackageList(this.integrationPrefs.getIntegrations())
                .setAdblockList(this.webPrefs.isAdblock() ? AdblockList.getInstance(this) : null)
                .setAppLinks(AppLinks.getInstance(this))
                .setListener(new LinkHandler.DefaultLinkActions(this) {

                    @Override
                    public void onOpened(String url) {
                    }

                    @Override
                    public void onInvalid() {
                        Toasts.show(getApplicationContext(), R.string.status_invalid);
                    }

                    @Override
                    public void onOther(String url) {
                        // Check what engine is configured to be used to launch the
                        // supplied url.
                        switch (webPrefs.getEngine()) {
                            // Engine 1 opens through ChromeService and engine 0 through
                            // TabService. Any other engine value opens nothing.
                            case WebPreferences.ENGINE_CUSTOMTABS:
                                ChromeService.show(
                                        getApplicationContext(),
                                        ChromeService.class,
                                        url.hashCode(),
                                        new TextParcel().setText(url)
                                );
                                break;
                            case WebPreferences.ENGINE_WEBVIEW:
                                // If configured to stack the tabs, set their id to always 0 to collapse.
                                long id = webPrefs.isTabs() ? 0L : url.hashCode();
                                TabService.show(
                                        getApplicationContext(),
                                        TabService.class,
                                        id,
                                        new TextParcel().setText(url)
                                );
                                break;
                        }

                    }
                }).open(UrlUtils.normalize(url)).clear();

        // This runs on every path that gets past the checks above, so the activity never stays
        // open.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The holders are still null when onCreate returned early for a missing permission or an
        // invalid URL.
        if (this.webPrefsHolder != null) this.webPrefsHolder.release();
        this.webPrefs = null;

        if (this.redirectPrefsHolder != null) this.redirectPrefsHolder.release();
        this.redirectPrefs = null;

        if (this.integrationPrefsHolder != null) this.integrationPrefsHolder.release();
        this.integrationPrefs = null;
    }

    @Override
    protected int getLayoutId() {
        // This is not a layout resource; the activity has no layout of its own.
        return Integer.MIN_VALUE;
    }

    @Override
    protected int getDefaultColoringId() {
        return 6;
    }

    @Override
    protected Toolbar createToolbar() {
        // No toolbar, since there is no layout to find one in.
        return null;
    }
}

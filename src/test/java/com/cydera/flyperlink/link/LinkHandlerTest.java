/*
 * Checks the order in which the link handler's rules deal with typed text, building the handler as
 * the app's open path does and running one long sequence of inputs through it. Each outcome is
 * read from three places: the activity Robolectric records as started, the download manager's
 * request count, and the listener events gathered in one list. All calls share that list, so each
 * count and index asserted depends on the steps before it.
 */
package com.cydera.flyperlink.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cydera.flyperlink.adblock.AdblockList;
import com.cydera.flyperlink.adblock.AppLinks;
import com.cydera.flyperlink.preferences.IntegrationPreferences;
import com.cydera.flyperlink.preferences.RedirectPreferences;
import com.cydera.flyperlink.util.UrlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {

    /**
     * Shared by every open call in the test; steps remove or clear entries so that later counts
     * and indexes start from a known state.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers a browser for http and https and a store for market links, so intents with
        // those schemes resolve to these two packages.
        install("com.android.chrome", "http", null);
        install("com.android.chrome", "https", null);
        install("com.android.vending", "market", null);
    }

    private void install(String packageName, String scheme, String host) {
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        if (host != null) {
            // A null port lets the filter match this host on any port.
            filter.addDataAuthority(host, null);
        }
        // The activity is added first so that the filter has a component to attach to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** As Open does: the preferences, the lists (ad-block on) and the default actions. */
    private Intent open(String text) {
        RedirectPreferences redirects = RedirectPreferences.getDefault(app);
        new LinkHandler(app)
                .setPreferredPackage(redirects.getBackupPackage())
                .setHostList(redirects.getRedirects())
                .setPackageList(IntegrationPreferences.getDefault(app).addIntegration("org.integrated").getIntegrations())
                .setAdblockList(AdblockList.getInstance(app))
                .setAppLinks(AppLinks.getInstance(app))
                .setListener(new LinkHandler.DefaultLinkActions(app) {
                    @Override
                    public void onOpened(String url) {
                        events.add("opened");
                    }

                    @Override
                    public void onInvalid() {
                        events.add("invalid");
                    }

                    @Override
                    public void onOther(String url) {
                        events.add("other " + url);
                    }
                }).open(UrlUtils.normalize(text)).clear();
        // Pops the next start that Robolectric recorded, or gives null when the link started no
        // activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rulesApplyInOrder() {
        assertNull(open("not a link"));
        // Text that is not a link starts nothing and fires onInvalid; removing that event empties
        // the list for the next count.
        assertEquals("invalid", events.remove(0));

        Intent mail = open("mailto:me@example.com");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        Intent map = open("maps:?q=Berlin");
        assertEquals("https://maps.google.com/maps?q=Berlin", map.getDataString());
        assertEquals("com.android.chrome", map.getPackage());

        assertEquals("tel:123", open("tel:123").getDataString());
        // One event for each of the three links above, each of which started an activity.
        assertEquals(3, events.size());
        events.clear();

        // a download, even on a redirect host
        assertNull(open("https://myaccount.google.com/file.pdf"));
        // No activity starts for the PDF; exactly one queued download request shows that it was
        // fetched instead.
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // the ad-block list drops the link
        assertNull(open("https://ads.doubleclick.net/page"));
        // Neither the download nor the blocked link added an event.
        assertEquals(0, events.size());

        assertEquals("com.android.vending", open("market://details?id=app").getPackage());
        // The market link starts the store and leaves the one event now in the list.
        assertEquals(1, events.size());

        assertNull(open("example.com/page"));
        // Index 1, since the market link's event sits at index 0; the expected text shows that
        // normalize added the http scheme to the bare host.
        assertEquals("other http://example.com/page", events.get(1));
    }
}

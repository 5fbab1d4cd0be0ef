/*
 * Robolectric tests that start the drawer's screens and check what each one shows and what its
 * taps store or start. The screens covered are donations, the friend invite, the changelog,
 * integration settings and redirect settings. Each screen is built through the full activity
 * lifecycle by open. Links are pushed through Open with openLink to see how the stored settings
 * change where a link goes. Installed browsers are faked in the shadow package manager and the
 * billing service through a shadowed bind, so no real store or browser is needed.
 */
package com.cydera.flyperlink.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.preferences.IntegrationPreferences;
import com.cydera.ui.prefs.JsonPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * The shared Robolectric application. Its shadow records started activities, and its package
     * manager holds the fake browsers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** As the drawer starts a screen. */
    private <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start, post-create, resume and visible, so the screen's views are
        // laid out and clickable once this returns.
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    /** A user's link, as another app sends it to Open. */
    private Intent openLink(String url) {
        // Without overlay permission, Open starts the Permissions screen instead of handling the
        // link, so the permission is granted first.
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(Open.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        // Returns the activity Open started for the link, so callers can check whether it became a
        // chooser or went straight to a browser package; returns null if Open started none.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        // Throws ClassCastException if the view with that id is not a TextView, and
        // NullPointerException if no view with that id sits under view.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static View dialogView(int id) {
        // Looks only in the most recently shown dialog, so the click that opens a dialog must come
        // before this call.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String toast() {
        // Reads the message from the R.id.text view inside the latest toast's view.
        return text(ShadowToast.getLatestToast().getView(), R.id.text);
    }

    /**
     * Registers a labelled package plus an activity that takes VIEW intents for http and https, so
     * the package manager reports it as a browser to the screens and to Open.
     */
    private void installBrowser(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The activity name is derived from the package, so org.browser gives org.browser.Browse.
        ComponentName component = new ComponentName(packageName, packageName + ".Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        // The activity is added before its filter, because the filter is attached to a component
        // the shadow already knows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void donateShowsUnknownPricesWithoutStoreAndAdvertiseShowsInterstitial() {
        // No billing service is bound here, so no prices come back and every item keeps the
        // unknown text.
        Donate donate = open(Donate.class);
        for (int id : new int[]{R.id.coffee, R.id.drink, R.id.cigarettes}) {
            assertEquals(app.getString(R.string.donate_unknown), text(donate.findViewById(id), R.id.subtext));
        }
        // The advertise item needs no store; the check is only that a dialog is showing after the
        // tap.
        donate.findViewById(R.id.advertise).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void donateListsStorePricesAndTapStartsPurchase() {
        // A stub billing service that answers just enough for Donate: one price, an empty purchase
        // list, and a buy intent for each sku.
        IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
            public Bundle getBuyIntent(int v, String p, String sku, String type, String payload) {
                Bundle bundle = new Bundle();
                // The buy intent wraps an activity PendingIntent whose action is the sku, so the
                // shadow records an intent-sender request when Donate launches it.
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(sku), 0));
                return bundle;
            }

            public Bundle getPurchases(int v, String p, String type, String token) {
                return new Bundle();
            }

            public Bundle getSkuDetails(int v, String p, String type, Bundle skus) {
                ArrayList<String> details = new ArrayList<>();
                // Only the drink product gets a price, so a priced item can be checked next to
                // ones left unknown.
                details.add("{\"productId\":\"product.donate.drink\",\"price\":\"2,00 €\"}");
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("DETAILS_LIST", details);
                return bundle;
            }

            public int consumePurchase(int v, String p, String token) {
                return 0;
            }
        };
        // A bind to the billing action, restricted to the store package, now connects to the stub
        // above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        Donate donate = open(Donate.class);
        assertEquals("2,00 €", text(donate.findViewById(R.id.drink), R.id.subtext));
        assertEquals(app.getString(R.string.donate_unknown), text(donate.findViewById(R.id.coffee), R.id.subtext));

        // Tapping an item whose price is unknown still starts a purchase; the recorded
        // intent-sender request must carry request code 123.
        donate.findViewById(R.id.coffee).performClick();
        assertEquals(123, shadowOf(donate).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void friendSendsTheEditedMessageWithTheStoreLink() {
        Friend friend = open(Friend.class);
        TextView input = friend.findViewById(R.id.input);
        // The message box starts prefilled with the first friend text, which may be followed by
        // more.
        assertTrue(input.getText().toString().startsWith(app.getString(R.string.friend_text_1)));
        // The text is replaced so the check shows that the sent message uses the edited box and
        // not the default.
        input.setText("Try it");
        friend.findViewById(R.id.fab).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // The store link is appended on its own line after the user's text.
        assertEquals("Try it\nhttps://play.google.com/store/apps/details?id=com.cydera.flyperlink",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void changesShowReleasesAndTheirChanges() {
        RecyclerView changelog = open(Changes.class).findViewById(R.id.changelog);
        // The list has seven rows; the first reads as a release title and the fourth as one of the
        // changes.
        assertEquals(7, changelog.getAdapter().getItemCount());
        assertEquals("Version 1.0", text(changelog.getChildAt(0), R.id.text));
        assertEquals("Bookmarks and history", text(changelog.getChildAt(3), R.id.text));
    }

    @Test
    public void integrationSwitchAddsAndRemovesTheAppThatOpenOffers() {
        installBrowser("org.browser", "Browser");
        installBrowser("org.other", "Other");
        // AsyncTask work runs inline, so the browser list is filled during open and idling the
        // main looper delivers it to the ListView.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Integration integration = open(Integration.class);
        ShadowLooper.idleMainLooper();
        ListView list = integration.findViewById(R.id.list);
        // Both fake browsers are listed, with Browser first and unchecked.
        assertEquals(2, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Browser", text(row, R.id.text));
        assertFalse(((android.widget.Checkable) row.findViewById(R.id.box)).isChecked());

        // The first click on the unchecked row stores its package as the only integration and
        // checks the box.
        list.performItemClick(row, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("org.browser"), integrations().getIntegrations());
        assertTrue(((android.widget.Checkable) list.getChildAt(0).findViewById(R.id.box)).isChecked());
        // With one integration stored, Open offers a chooser instead of starting a single app.
        assertEquals(Intent.ACTION_CHOOSER, openLink("https://example.org/").getAction());

        // Clicking the same row again removes it and leaves the stored list empty.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(integrations().getIntegrations().isEmpty());
    }

    /**
     * Loads the integration settings afresh under the name and version the screen uses, so the
     * check sees what was saved. The change callback is empty because nothing needs to react.
     */
    private IntegrationPreferences integrations() {
        return new JsonPreference<IntegrationPreferences>(app, IntegrationPreferences.class, ".IntegrationPreferences", "v1") {
            public void onValueChanged(IntegrationPreferences value) {
            }
        }.load();
    }

    @Test
    public void redirectAddsRefusesAndDeletesHostsThatOpenSendsToTheBackupBrowser() {
        // This is the browser Open sends redirected hosts to.
        installBrowser("com.android.chrome", "Chrome");
        Redirect redirect = open(Redirect.class);
        ListView list = redirect.findViewById(R.id.list);
        // A default host is present before any host is added.
        assertEquals("myaccount.google.com", list.getAdapter().getItem(0));

        // Both forms are entered through the same dialog. The list then holds two hosts and a
        // toast says the host already exists, so the www form with capitals and the bare form
        // count as one host.
        for (String host : new String[]{"www.Example.com", "example.com"}) {
            redirect.findViewById(R.id.fab).performClick();
            ((TextView) dialogView(R.id.input)).setText(host);
            dialogView(R.id.action).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(app.getString(R.string.settings_redirect_host_already_exists), toast());
        assertEquals(2, list.getAdapter().getCount());
        // The added host is stored as example.com and takes the first position.
        assertEquals("example.com", list.getAdapter().getItem(0));
        // A link on the www form of the stored host goes straight to the installed browser, with
        // its address unchanged.
        Intent backup = openLink("https://www.example.com/page");
        assertEquals("com.android.chrome", backup.getPackage());
        assertEquals("https://www.example.com/page", backup.getDataString());

        redirect.findViewById(R.id.fab).performClick();
        ((TextView) dialogView(R.id.input)).setText("not a host");
        dialogView(R.id.action).performClick();
        assertEquals(app.getString(R.string.settings_redirect_host_invalid), toast());

        // Clicking a host row opens a dialog of actions; its first action deletes the host, which
        // leaves only the default.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ListView actions = (ListView) dialogView(R.id.list);
        // Idling lays out the action list so that its first child exists before the click.
        ShadowLooper.idleMainLooper();
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("myaccount.google.com"), ((Redirect.RedirectAdapter) list.getAdapter()).hosts);
    }
}

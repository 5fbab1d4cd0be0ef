/*
 * Sets up what the app's drawer screens share: WebPreferences kept current by a JsonPreference,
 * and an Ecommerce object whose consume, purchase and purchase-list callbacks each call
 * onPurchaseChanged. onCreate also fills the navigation drawer with items 2 to 8 and starts the
 * matching screen when one is picked. The lifecycle methods pass resume, pause, destroy and
 * activity results on to Ecommerce, each after the superclass call. Subclasses override
 * onPurchaseChanged to react to purchases and read preferences for the current settings.
 */
package com.cydera.flyperlink.activity.drawer;

import android.content.Intent;
import android.os.Bundle;

import com.cydera.ecommerce.Ecommerce;
import com.cydera.flyperlink.Flyperlink;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.activity.Bookmarks;
import com.cydera.flyperlink.activity.Changes;
import com.cydera.flyperlink.activity.Donate;
import com.cydera.flyperlink.activity.Friend;
import com.cydera.flyperlink.activity.History;
import com.cydera.flyperlink.activity.Integration;
import com.cydera.flyperlink.activity.Redirect;
import com.cydera.flyperlink.preferences.WebPreferences;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.widget.Navigation;

/**
 * The app's drawer screens: the WebPreferences, the store (whose purchases decide the banner) and
 * the drawer's items, each starting its screen.
 */
public abstract class DrawerActivity extends com.cydera.ui.activity.DrawerActivity {
    /**
     * Its onValueChanged override below keeps the preferences field in step with each new value it
     * reports.
     */
    protected JsonPreference<WebPreferences> preferencesHolder;
    protected WebPreferences preferences;

    protected Ecommerce ecommerce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesHolder = new JsonPreference<WebPreferences>(this, WebPreferences.class, WebPreferences.NAME, WebPreferences.VERSION) {
            @Override
            public void onValueChanged(WebPreferences newValue) {
                preferences = newValue;
            }
        };
        // Falls back to WebPreferences.getDefault(this), so preferences is set before any subclass
        // code runs after onCreate.
        preferences = preferencesHolder.loadOrDefault(WebPreferences.getDefault(this));

        // onPurchaseChanged receives neither processor nor sku, so a subclass learns only that
        // something changed, not what; product and error reports do nothing.
        ecommerce = new Ecommerce(this, Flyperlink.PRODUCT_SKUS).setCallback(new Ecommerce.Callback() {
            @Override
            public void onConsumed(Ecommerce.Processor processor, String sku) {
                onPurchaseChanged();
            }

            @Override
            public void onPurchased(Ecommerce.Processor processor, String sku) {
                onPurchaseChanged();
            }

            @Override
            public void onPurchases(Ecommerce.Processor processor) {
                onPurchaseChanged();
            }

            @Override
            public void onProducts(Ecommerce.Processor processor) {
            }

            @Override
            public void onError(Ecommerce.Processor processor, int errorCode) {
            }
        });

        // Item ids 2 to 8 are the keys of the switch in the selection listener; a new item needs
        // its own id and case, or picking it only closes the drawer. The divider items take no id.
        navigation.addItem(new Navigation.IconItem(2).setIcon(R.mipmap.ic_bookmark_white_24dp).setTitle(R.string.bookmarks));
        navigation.addItem(new Navigation.IconItem(3).setIcon(R.mipmap.ic_history_white_24dp).setTitle(R.string.history));
        navigation.addItem(new Navigation.DividerItem());
        navigation.addItem(new Navigation.IconItem(4).setIcon(R.mipmap.ic_donate_white_24dp).setTitle(R.string.title_donate));
        navigation.addItem(new Navigation.IconItem(5).setIcon(R.mipmap.ic_friend_white_24dp).setTitle(R.string.title_friend));
        navigation.addItem(new Navigation.IconItem(6).setIcon(R.mipmap.ic_changes_white_24dp).setTitle(R.string.title_changes));
        navigation.addItem(new Navigation.DividerItem());
        navigation.addItem(new Navigation.IconItem(7).setIcon(R.mipmap.ic_integration_white_24dp).setTitle(R.string.title_integration));
        navigation.addItem(new Navigation.IconItem(8).setIcon(R.mipmap.ic_redirect_white_24dp).setTitle(R.string.title_redirect));
        navigation.setSelectionListener(new Navigation.SelectionListener() {
            @Override
            public void onItemSelected(int id) {
                // The item of this screen only closes the drawer.
                if (id != navigation.getSelected()) {
                    // No default branch: an id without a case starts nothing.
                    switch (id) {
                        case 2:
                            Bookmarks.start(DrawerActivity.this);
                            break;
                        case 3:
                            History.start(DrawerActivity.this);
                            break;
                        case 4:
                            Donate.start(DrawerActivity.this);
                            break;
                        case 5:
                            Friend.start(DrawerActivity.this);
                            break;
                        case 6:
                            Changes.start(DrawerActivity.this);
                            break;
                        case 7:
                            // Integration and Redirect start from a plain Intent, while the other
                            // screens go through their static start helpers.
                            startActivity(new Intent(DrawerActivity.this, Integration.class));
                            break;
                        case 8:
                            startActivity(new Intent(DrawerActivity.this, Redirect.class));
                            break;
                    }
                }
                // Runs for every pick, whether or not a screen was started.
                closeDrawer();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ecommerce follows the activity's lifecycle: resumed here, paused in onPause and
        // destroyed in onDestroy.
        ecommerce.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ecommerce.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ecommerce.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go on to Ecommerce after the base class has seen them, so those meant for the
        // store reach it.
        ecommerce.activityResult(requestCode, resultCode, data);
    }

    /**
     * Called when the store reports purchases; screens show or hide what a purchase changes.
     */
    public void onPurchaseChanged() {
    }
}

/*
 * Offers three consumable donation products and a button that shows an interstitial ad.
 * GoogleEcommerce reports prices through its callback, which fills each row's subtitle, and each
 * row's click consumes any earlier purchase of that product before buying it again. The activity
 * forwards its resume, pause, destroy and activity-result events to the billing object and
 * releases the ad in onDestroy, so those forwards must stay in place for purchases to complete.
 */
package com.cydera.flyperlink.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.cydera.flyperlink.R;
import com.cydera.flyperlink.advertise.InterstitialHelper;
import com.cydera.flyperlink.analytics.Analytics;
import com.cydera.flyperlink.ecommerce.GoogleEcommerce;
import com.cydera.ui.activity.ThemedActivity;
import com.cydera.ui.setting.SettingImage;

import java.util.ArrayList;
import java.util.HashMap;

public class Donate extends ThemedActivity {

    public static void start(final Context context) {
        final Intent intent = new Intent(context, Donate.class);
        context.startActivity(intent);
    }

    private InterstitialHelper advertisement;

    private GoogleEcommerce billing;

    private SettingImage coffeeSetting;

    private SettingImage drinkSetting;

    private SettingImage cigarettesSetting;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.trackScreen(new Analytics.AnalyticsBuilder().setContext(getApplication())
                .setScreen(getClass().getName()));

        // The interstitial is loaded as soon as the screen is created, so it can be ready by the
        // time the advertise button is tapped.
        advertisement = new InterstitialHelper(this);
        advertisement.setAdUnit("YOUR_INTERSTITIAL_AD_UNIT_ID");
        advertisement.load();

        // Created with the license key string; the callback set next receives product, purchase
        // and error events.
        billing = new GoogleEcommerce(this,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY");
        billing.setCallback(new GoogleEcommerce.Callback() {

            @Override
            public void onProducts(final GoogleEcommerce ecommerce) {
                // The double-brace initializer builds an anonymous ArrayList holding the three
                // product ids whose prices are requested.
                final HashMap<String, String> prices = ecommerce.getPrices(new ArrayList<String>() {

                    {
                        add("product.donate.coffee");
                        add("product.donate.drink");
                        add("product.donate.cigarettes");
                    }

                });

                // The setting fields are assigned later in onCreate, so this callback relies on
                // running only after those assignments; a null map or a missing id shows
                // donate_unknown instead of a price.
                coffeeSetting.setSubtitle(prices != null
                        && prices.get("product.donate.coffee") != null
                        ? prices.get("product.donate.coffee") : Donate.this
                                .getString(R.string.donate_unknown));

                drinkSetting.setSubtitle(prices != null && prices.get("product.donate.drink") != null
                        ? prices.get("product.donate.drink") : Donate.this
                                .getString(R.string.donate_unknown));

                cigarettesSetting.setSubtitle(prices != null
                        && prices.get("product.donate.cigarettes") != null
                        ? prices.get("product.donate.cigarettes") : Donate.this
                                .getString(R.string.donate_unknown));
            }

            // Purchase, consume and error events are ignored; this screen only shows prices and
            // starts purchases.
            @Override
            public void onPurchases(final GoogleEcommerce ecommerce) {
            }

            @Override
            public void onPurchased(final GoogleEcommerce ecommerce, final String product) {
            }

            @Override
            public void onConsumed(final GoogleEcommerce ecommerce, final String product) {
            }

            @Override
            public void onError(final GoogleEcommerce ecommerce, final int error) {
            }

        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        coffeeSetting = (SettingImage) findViewById(R.id.coffee);
        coffeeSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Donations are consumable: consume an earlier purchase so it can be bought again
                if (billing.isPurchased("product.donate.coffee")) {
                    billing.consume("product.donate.coffee");
                }

                billing.purchase("product.donate.coffee");
            }

        });

        drinkSetting = (SettingImage) findViewById(R.id.drink);
        drinkSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (billing.isPurchased("product.donate.drink")) {
                    billing.consume("product.donate.drink");
                }

                billing.purchase("product.donate.drink");
            }

        });

        cigarettesSetting = (SettingImage) findViewById(R.id.cigarettes);
        cigarettesSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (billing.isPurchased("product.donate.cigarettes")) {
                    billing.consume("product.donate.cigarettes");
                }

                billing.purchase("product.donate.cigarettes");
            }

        });

        findViewById(R.id.advertise).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Shows the interstitial loaded in onCreate.
                advertisement.show();
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        billing.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        billing.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billing.destroy();
        advertisement.release();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase flows come back through onActivityResult, so the billing object gets each
        // result after the superclass.
        billing.activityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_donate;
    }

    @Override
    protected int getDefaultColoringId() {
        return 6;
    }

    @Override
    protected Toolbar createToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }

}

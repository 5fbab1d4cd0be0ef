package com.cydera.flyperlink;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.cydera.flyperlink.adblock.AppInitializer;
import com.cydera.flyperlink.adblock.BillingSetup;

import io.fabric.sdk.android.Fabric;

public class Flyperlink extends Application {

    /**
     * Billing product ids; they must match the ids registered with the store.
     */
    public final static String[] PRODUCT_SKUS = { "product.plus", "product.donate.coffee", "product.donate.drink", "product.donate.cigarettes" };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the app initializer and billing setup, which may depend on it.
        Fabric.with(this, new Crashlytics());
        AppInitializer.initialize(this);
        BillingSetup.setup(this);
    }
}

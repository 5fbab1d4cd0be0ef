package com.cydera.flyperlink;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.cydera.flyperlink.adblock.AdblockList;
import com.cydera.flyperlink.adblock.AppLinks;

import io.fabric.sdk.android.Fabric;

public class Flyperlink extends Application {

    /**
     * Billing product ids; they must match the ids registered with the store.
     */
    public final static String[] PRODUCT_SKUS = { "product.plus", "product.donate.coffee", "product.donate.drink", "product.donate.cigarettes" };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the ad-block list and the app links are read, which may depend on it.
        Fabric.with(this, new Crashlytics());
        AdblockList.initialize(this);
        AppLinks.setup(this);
    }
}

package com.cydera.flyperlink;

import a.a.a.a.c;

import android.app.Application;

import com.b.a.a_2;
import com.cydera.flyperlink.adblock.AppInitializer;
import com.cydera.flyperlink.adblock.BillingSetup;

public class Flyperlink extends Application {

    /**
     * Billing product ids; they must match the ids registered with the store.
     */
    public final static String[] PRODUCT_SKUS = { "product.plus", "product.donate.coffee", "product.donate.drink", "product.donate.cigarettes" };

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the app initializer and billing setup, which may depend on it.
        c.a(this, new a_2());
        AppInitializer.initialize(this);
        BillingSetup.setup(this);
    }
}

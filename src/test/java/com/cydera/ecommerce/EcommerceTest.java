package com.cydera.ecommerce;

import static com.cydera.flyperlink.Flyperlink.PRODUCT_SKUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EcommerceTest {

    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        PurchasingService.markOwned();
    }

    private Ecommerce create() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new Ecommerce(activity, PRODUCT_SKUS).setCallback(new Ecommerce.Callback() {
            public void onConsumed(Ecommerce.Processor processor, String sku) { events.add("consumed " + sku); }
            public void onPurchased(Ecommerce.Processor processor, String sku) { events.add("purchased " + sku); }
            public void onPurchases(Ecommerce.Processor processor) { events.add("purchases"); }
            public void onProducts(Ecommerce.Processor processor) { events.add("products"); }
            public void onError(Ecommerce.Processor processor, int errorCode) { events.add("error " + errorCode); }
        });
    }

    @Test
    public void everyProductIsUnpaidAndAPurchaseFails() {
        final Ecommerce ecommerce = create();
        ecommerce.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("purchases"));
        for (String sku : PRODUCT_SKUS) {
            assertFalse(sku, ecommerce.isPurchased(sku));
        }

        ecommerce.purchase("product.plus");
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("error " + Ecommerce.ERROR_OTHER_ERROR));
        assertFalse(ecommerce.isPurchased("product.plus"));
    }

    @Test
    public void anOwnedProductIsPurchasedOnceTheUpdatesArrive() {
        final Ecommerce ecommerce = create();
        PurchasingService.markOwned("product.donate.drink");
        assertFalse(ecommerce.isPurchased("product.donate.drink"));

        ecommerce.resume();
        ShadowLooper.idleMainLooper();
        assertTrue(ecommerce.isPurchased("product.donate.drink"));
        assertFalse(ecommerce.isPurchased("product.plus"));
        assertEquals("purchases", events.get(events.size() - 1));

        // The owned set lives in the app's preferences: a new Ecommerce knows it before any update.
        assertTrue(create().isPurchased("product.donate.drink"));

        ecommerce.destroy();
        assertFalse(ecommerce.isPurchased("product.donate.drink"));
    }
}

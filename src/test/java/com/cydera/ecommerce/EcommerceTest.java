/*
 * Checks that Ecommerce remembers owned products between instances and forgets them once
 * destroyed, with purchases set through PurchasingService.markOwned.
 */
package com.cydera.ecommerce;

import static com.cydera.flyperlink.Flyperlink.PRODUCT_SKUS;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class EcommerceTest {

    @After
    public void tearDown() {
        // Called with no product, so no purchase marked in one test carries into the next.
        PurchasingService.markOwned();
    }

    private Ecommerce create() {
        // Each call builds a new activity and a new Ecommerce over the same product list.
        return new Ecommerce(Robolectric.buildActivity(Activity.class).setup().get(), PRODUCT_SKUS);
    }

    @Test
    public void theOwnedStateIsKeptAcrossInstancesAndGoneAfterDestroy() {
        final Ecommerce ecommerce = create();
        PurchasingService.markOwned("product.donate.drink");
        ecommerce.resume();
        // Runs the main looper's queued tasks, so whatever resume posted has been handled before
        // the checks.
        ShadowLooper.idleMainLooper();

        // The owned set lives in the app's preferences: a new Ecommerce knows it before any update.
        assertTrue(create().isPurchased("product.donate.drink"));

        ecommerce.destroy();
        assertFalse(ecommerce.isPurchased("product.donate.drink"));
    }
}

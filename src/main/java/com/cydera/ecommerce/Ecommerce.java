/*
 * Fronts in-app billing through a single store-specific Processor chosen by the constructor: a
 * merchant id selects the Google processor, and an array of SKUs selects the Amazon one. Each
 * public method forwards to that processor, and once destroy has dropped it every call becomes a
 * no-op and isPurchased answers false. The owning activity's resume, pause, activity-result and
 * destroy events have to be passed in here. Results come back asynchronously through the Callback
 * registered with setCallback.
 */
package com.cydera.ecommerce;

import android.app.Activity;
import android.content.Intent;

import com.cydera.ecommerce.amazon.AmazonProcessor;
import com.cydera.ecommerce.google.GoogleProcessor;

import java.util.ArrayList;
import java.util.HashMap;

public class Ecommerce {

    // Error constants
    final public static int ERROR_FAILED_LOAD_PURCHASES = 100;
    final public static int ERROR_FAILED_TO_INITIALIZE_PURCHASE = 101;
    /**
     * AmazonProcessor reports an INVALID_SKU purchase status with this code.
     */
    final public static int ERROR_INVALID_SIGNATURE = 102;
    final public static int ERROR_LOST_CONTEXT = 103;
    final public static int ERROR_INVALID_MERCHANT_ID = 104;
    /**
     * AmazonProcessor uses this for every failure that has no more specific code.
     */
    final public static int ERROR_OTHER_ERROR = 110;

    private Processor processor;

    public Ecommerce(final Activity activity, final String merchantId) {
        // onCreate runs inside the constructor, before any callback can be attached.
        processor = new GoogleProcessor(activity, merchantId);
        processor.onCreate();
    }

    public Ecommerce(final Activity activity, final String[] skus) {
        processor = new AmazonProcessor(activity, skus);
        processor.onCreate();
    }

    public void resume() {
        if (processor != null) {
            processor.onResume();
        }
    }

    public void pause() {
        if (processor != null) {
            processor.onPause();
        }
    }

    public void destroy() {
        if (processor != null) {
            processor.onDestroy();
        }
        // Nulling the processor turns all later calls into no-ops.
        processor = null;
    }

    public void activityResult(final int requestCode, final int resultCode, final Intent data) {
        if (processor != null) {
            processor.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void purchase(final String sku) {
        if (processor != null) {
            processor.purchase(sku);
        }
    }

    public void consume(final String sku) {
        if (processor != null) {
            processor.consume(sku);
        }
    }

    public boolean isPurchased(final String sku) {
        // Answers false after destroy, or whenever the processor has no record of the SKU.
        return processor != null && processor.isPurchased(sku);
    }

    /**
     * Call this right after construction; it returns this for chaining, and it does nothing after
     * destroy.
     */
    public Ecommerce setCallback(final Callback callback) {
        if (processor != null) {
            processor.setCallback(callback);
        }
        return this;
    }

    /**
     * Every method receives the processor that raised the event, so one callback can serve either
     * store.
     */
    public interface Callback {

        void onConsumed(final Processor processor, final String sku);

        void onPurchased(final Processor processor, final String sku);

        /**
         * In the Amazon processor this fires only after the last page of owned purchases has been
         * stored.
         */
        void onPurchases(final Processor processor);

        void onProducts(final Processor processor);

        /**
         * errorCode is one of the ERROR_ constants above.
         */
        void onError(final Processor processor, final int errorCode);
    }

    public interface Processor {

        void onCreate();

        void onResume();

        void onPause();

        void onDestroy();

        void onActivityResult(final int requestCode, final int resultCode, final Intent data);

        void purchase(final String sku);

        void consume(final String sku);

        boolean isPurchased(final String sku);

        /**
         * Maps each requested SKU to a price string; the Amazon processor gives null for a SKU
         * whose product data has not arrived.
         */
        HashMap<String, String> getPrices(final ArrayList<String> skuList);

        void setCallback(final Callback callback);
    }
}

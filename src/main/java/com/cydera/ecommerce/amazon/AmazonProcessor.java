/*
 * Implements the Processor contract on top of the Amazon in-app purchasing service. onCreate
 * registers this object as the purchasing listener, and onResume then requests user data, product
 * data for the configured SKUs and the purchase list; each answer arrives later in one of the
 * on...Response methods. Product answers fill the products map that getPrices reads, while
 * purchase answers and purchase-update pages rewrite the AmazonCache that isPurchased reads.
 * Results reach the Callback, and every non-successful status is reported as an Ecommerce error
 * code.
 */
package com.cydera.ecommerce.amazon;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.cydera.ecommerce.Ecommerce;
import com.cydera.ecommerce.Ecommerce.Callback;
import com.cydera.ecommerce.Ecommerce.Processor;
import com.cydera.ecommerce.amazon.data.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AmazonProcessor implements PurchasingListener, Processor {

    /**
     * A set, so duplicate SKUs in the constructor array collapse; a null array leaves it empty.
     */
    private Set<String> skus;
    private Activity activity;

    /**
     * Filled by product data responses and keyed by each product's own SKU; it is never cleared.
     */
    private HashMap<String, Product> products;

    private Callback callback;

    private AmazonCache cache;

    public AmazonProcessor(final Activity activity, final String[] skus) {
        this.activity = activity;

        this.skus = new HashSet<>();
        if (skus != null) {
            Collections.addAll(this.skus, skus);
        }

        products = new HashMap<>();

        // The cache loads stored ownership at construction, so isPurchased can answer before the
        // store has replied.
        cache = new AmazonCache(activity.getApplicationContext());
    }

    // region Lifecycle
    @Override
    public void onCreate() {
        // Registration has to come before the requests made in onResume, because their answers are
        // delivered to this listener.
        PurchasingService.registerListener(activity.getApplicationContext(), this);
    }

    @Override
    public void onResume() {
        for (String sku : skus) {
            Log.i(getClass().getName(), String.format("Amazon - onResume requested: %s", sku));
        }

        PurchasingService.getUserData();
        PurchasingService.getProductData(skus);
        // Starts a refresh of owned purchases; onPurchaseUpdatesResponse requests any further
        // pages itself.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // The cache and products are kept, so isPurchased and getPrices still answer from them.
        callback = null;
        activity = null;
        skus = null;
    }

    // region Unused methods
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }
    // endregion

    // endregion

    // region Purchase & Consume

    @Override
    public void purchase(final String sku) {
        // The outcome arrives later in onPurchaseResponse.
        PurchasingService.purchase(sku);
    }

    @Override
    public void consume(final String sku) {
        // No store call is made; the callback is notified directly

        if (callback != null) {
            callback.onConsumed(this, sku);
        }
    }

    @Override
    public boolean isPurchased(final String sku) {
        // Answers only from the local cache, with no store call.
        return cache != null && cache.contains(sku);
    }

    @Override
    public HashMap<String, String> getPrices(final ArrayList<String> skus) {
        // Example: if products holds only "a", asking for ["a","b"] returns a's price string for
        // "a" and null for "b"; products is always non-null here, so a map is returned.
        HashMap<String, String> result = null;

        if (products != null) {
            result = new HashMap<>();
            for (String sku : skus) {
                result.put(sku, products.get(sku) != null ? products.get(sku).getPrice() : null);
            }
        }

        return result;
    }
    // endregion

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // region Response Methods
    @Override
    public void onUserDataResponse(UserDataResponse response) {
        Log.i(getClass().getName(), "Amazon - onUserDataResponse.");

        // A successful answer is only logged; no user data is stored.
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Log.i(getClass().getName(), "Amazon - onUserDataResponse successful.");
                // The JSON conversion can throw, so it is caught here and the exception stays
                // inside the listener.
                try {
                    Log.i(getClass().getName(), String.format("Amazon - onUserDataResponse: %s", response.toJSON().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NOT_SUPPORTED:
                Log.e(getClass().getName(), "Amazon - onUserDataResponse was not supported.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_OTHER_ERROR);
                }
                break;
            case FAILED:
                Log.e(getClass().getName(), "Amazon - onUserDataResponse was failed.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_OTHER_ERROR);
                }
                break;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        Log.i(getClass().getName(), "Amazon - onProductDataResponse.");

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                try {
                    Log.i(getClass().getName(), String.format("Amazon - onProductDataResponse successful. %s", response.toJSON().toString()));
                    // The loop variable is a SKU key of the product map; products are
                    // re-keyed by their own SKU.
                    for (final String sku : response.getProductData().keySet()) {
                        final Product product = response.getProductData().get(sku);
                        Log.i(getClass().getName(), String.format("Amazon - onProductDataResponse: %s, Price: %s", product.getSku(), product.getPrice()));
                        // Entries from earlier responses are kept, and a product with the same SKU
                        // overwrites its earlier entry.
                        products.put(product.getSku(), product);
                    }

                    // Runs only after every product in this response is stored; an exception
                    // earlier in the block skips it.
                    if (callback != null) {
                        callback.onProducts(this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NOT_SUPPORTED:
                Log.e(getClass().getName(), "Amazon - onProductDataResponse was not supported.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_OTHER_ERROR);
                }
                break;
            case FAILED:
                Log.e(getClass().getName(), "Amazon - onProductDataResponse was failed.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_OTHER_ERROR);
                }
                break;
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.i(getClass().getName(), "Amazon - onPurchaseResponse.");

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Log.i(getClass().getName(), "Amazon - onPurchaseResponse successful.");
                try {
                    Log.i(getClass().getName(), String.format("Amazon - onPurchaseResponse: %s", response.toJSON().toString()));
                    // Cancelled receipts are not reported as fulfilled.
                    if (!response.getReceipt().isCanceled()) {
                        PurchasingService.notifyFulfillment(response.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
                    }

                    // The receipt is saved whether or not it was cancelled; an exception earlier
                    // in the block skips both the save and the callback.
                    cache.save(new Purchase(response.getReceipt()));
                    if (callback != null) {
                        callback.onPurchased(this, response.getReceipt().getSku());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ALREADY_PURCHASED:
                // An already-owned SKU is reported as a generic error and the cache is not
                // changed.
                Log.e(getClass().getName(), "Amazon - onPurchaseResponse was already purchased.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_OTHER_ERROR);
                }
                break;
            case INVALID_SKU:
                Log.e(getClass().getName(), "Amazon - onPurchaseResponse was invalid sku.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_INVALID_SIGNATURE);
                }
                break;
            case NOT_SUPPORTED:
                Log.e(getClass().getName(), "Amazon - onPurchaseResponse was not supported.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_OTHER_ERROR);
                }
                break;
            case FAILED:
                Log.e(getClass().getName(), "Amazon - onPurchaseResponse was failed.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_OTHER_ERROR);
                }
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.i(getClass().getName(), "Amazon - onPurchaseUpdatesResponse.");

        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                Log.i(getClass().getName(), "Amazon - onPurchaseUpdatesResponse successful.");
                // Example with two pages: page one clears with the flag true, saves its receipts,
                // sees hasMore, sets the flag false and requests more; page two's clear keeps page
                // one's entries, adds its own, resets the flag to true and fires onPurchases.
                cache.clear();
                try {
                    Log.i(getClass().getName(), String.format("Amazon - onPurchaseUpdatesResponse: %s", response.toJSON().toString()));
                    for (final Receipt receipt : response.getReceipts()) {
                        cache.save(new Purchase(receipt));
                    }
                    if (response.hasMore()) {
                        cache.shouldClear(false);
                        // Requests the next page, whose answer comes back into this same method.
                        PurchasingService.getPurchaseUpdates(false);
                    } else {
                        cache.shouldClear(true);
                        if (callback != null) {
                            callback.onPurchases(this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case NOT_SUPPORTED:
                Log.e(getClass().getName(), "Amazon - onPurchaseUpdatesResponse was not supported.");
                if (callback != null) {
                    // Failures to load purchases use the dedicated code rather than the generic
                    // one.
                    callback.onError(this, Ecommerce.ERROR_FAILED_LOAD_PURCHASES);
                }
                break;
            case FAILED:
                Log.e(getClass().getName(), "Amazon - onPurchaseUpdatesResponse was failed.");
                if (callback != null) {
                    callback.onError(this, Ecommerce.ERROR_FAILED_LOAD_PURCHASES);
                }
                break;
        }
    }
    // endregion
}

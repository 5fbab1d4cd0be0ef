/*
 * Stand-in for Amazon's in-app purchasing service (com.amazon.device.iap.PurchasingService). There is
 * no store and no payment on this machine: it answers unpaid. Nothing is in its catalogue, a purchase
 * fails, and the purchase updates hold only the products that a test has marked owned with markOwned.
 * Like the real service, each request is answered later on the main thread, to the listener registered
 * when the request was made.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {

    private static final Map<String, Receipt> owned = new LinkedHashMap<>();

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Returns nothing here, where the public service returns a RequestId for each request.
     */
    public static void getUserData() {
        final PurchasingListener target = listener;
        post(() -> target.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL)));
    }

    public static void getProductData(Set<String> skus) {
        final PurchasingListener target = listener;
        post(() -> target.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                new HashMap<String, Product>())));
    }

    public static void purchase(String sku) {
        final PurchasingListener target = listener;
        final PurchaseResponse.RequestStatus status;
        synchronized (owned) {
            status = owned.containsKey(sku) ? PurchaseResponse.RequestStatus.ALREADY_PURCHASED : PurchaseResponse.RequestStatus.FAILED;
        }
        post(() -> target.onPurchaseResponse(new PurchaseResponse(status, null)));
    }

    /**
     * Every owned product's receipt comes in one page, whether or not the request asks from the start.
     */
    public static void getPurchaseUpdates(boolean reset) {
        final PurchasingListener target = listener;
        final ArrayList<Receipt> receipts;
        synchronized (owned) {
            receipts = new ArrayList<>(owned.values());
        }
        post(() -> target.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                receipts, false)));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    /**
     * Test hook only: makes exactly these products owned (none when called with none), each with a new
     * receipt, as the next purchase updates will report.
     */
    public static void markOwned(String... skus) {
        synchronized (owned) {
            owned.clear();
            for (String sku : skus) {
                owned.put(sku, new Receipt(UUID.randomUUID().toString(), sku, ProductType.ENTITLED, new Date(), null));
            }
        }
    }

    private static void post(Runnable response) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(response);
        }
    }
}

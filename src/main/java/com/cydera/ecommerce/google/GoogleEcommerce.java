/*
 * Wraps the Google Play in-app billing v3 service behind the Ecommerce interface, for managed
 * ("inapp") products only. The constructor binds to the Play Store billing service.
 * GoogleServiceConnection then fills the package-visible service field and refreshes the
 * GoogleCache of verified purchases. Unbinding or a disconnect sets service back to null, and each
 * billing call checks that through unbinded() before using it. A purchase starts in purchase(),
 * finishes in activityResult() once the host activity forwards its result, and enters the cache
 * only after Security.verifyPurchase accepts it with the license key; consume() removes it again.
 */
package com.cydera.ecommerce.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cydera.ecommerce.Ecommerce;
import com.cydera.ecommerce.google.data.Purchase;
import com.cydera.ecommerce.google.data.Sku;
import com.cydera.ecommerce.google.utils.Security;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GoogleEcommerce extends Ecommerce
{
    // constants
    public static final int GOOGLE_API_VERSION = 3;
    /**
     * Request code passed to startIntentSenderForResult in purchase(); activityResult() ignores
     * results with any other code, so the host activity must forward its onActivityResult
     * arguments unchanged.
     */
    public static final int ACTIVITY_REQUEST_CODE = 1234567;

    // errors
    public static final int RESPONSE_RESULT_OK = 0;
    public static final int RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int RESPONSE_RESULT_ERROR = 6;
    public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // types
    public static final String TYPE_MANAGED = "inapp";
    public static final String TYPE_SUBSCRIPTION = "subs";

    // keys
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String PRODUCTS_LIST = "ITEM_ID_LIST";
    public static final String INTENT_BUY = "BUY_INTENT";
    public static final String INAPP_PURCHASE = "INAPP_PURCHASE_DATA";
    public static final String INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * Parallel lists in the getPurchases reply: entry i of the signature list belongs to entry i
     * of the data list.
     */
    public static final String INAPP_PURCHASE_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    // global vars
    GoogleCache cache; private String packageName;
    /**
     * The connection keeps a reference back to this object and writes service when the binding
     * comes up or goes away, which is why service is package-visible; null in it means not bound.
     */
    private ServiceConnection connection = new GoogleServiceConnection(this); IInAppBillingService service;
    private String license; private Activity activity;

    /**
     * Fails fast on a null license because every purchase check passes it to
     * Security.verifyPurchase; the binding completes asynchronously, so billing calls made right
     * after construction return early until onServiceConnected has set service.
     */
    public GoogleEcommerce(Activity activity, String license)
    {
        if(license == null)
            throw new RuntimeException("Invalid license.");

        // global initialisation
        this.packageName = activity.getApplicationContext().getPackageName();
        this.activity = activity; this.license = license;

        // initialize data
        this.cache = new GoogleCache(activity.getApplicationContext());
        // Binding comes last so that activity, license and cache are already set when
        // onServiceConnected uses them.
        this.bindService(); // start service
    }

    @Override
    public void resume() {
        // Rebinds only while service is null, such as after onServiceDisconnected; bindService
        // does nothing once destroy() has cleared activity.
        if(this.unbinded()) this.bindService();
    }

    @Override
    public void pause() {
        // do nothing
    }

    @Override
    public void destroy()
    {
        // stop service
        this.unbindService();

        // destroy initialized data
        this.cache = null;
        // Order matters: unbindService above needs activity and connection, which are cleared
        // here; afterwards unbinded() is true, isPurchased and getPurchase see no cache, and
        // bindService has no activity.
        this.callback = null;
        this.connection = null;
        this.service = null;
        this.activity = null;
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data)
    {
        // without data
        if(data == null) return;

        // verify request code
        if (requestCode == ACTIVITY_REQUEST_CODE)
        {
            // get response code
            int responseCode = data.getIntExtra(RESPONSE_CODE, RESPONSE_RESULT_OK);

            // The branch is entered when either check passes; a missing RESPONSE_CODE extra reads
            // as RESPONSE_RESULT_OK, so an intent without that extra enters it whatever resultCode
            // is.
            if (resultCode == Activity.RESULT_OK || responseCode == RESPONSE_RESULT_OK)
            {
                // initialize data
                String dataJSON = data.getStringExtra(INAPP_PURCHASE);
                String dataSignature = data.getStringExtra(INAPP_SIGNATURE);

                // Missing purchase data or signature reaches verifyPurchase as null; any exception
                // from verification, JSON parsing or the cache is reported as ERROR_OTHER_ERROR.
                try {
                    // purchased with signature verification
                    if(Security.verifyPurchase(this.license, dataJSON, dataSignature))
                    {
                        // create the purchase
                        Purchase purchase = new Purchase(new JSONObject(dataJSON), dataSignature);

                        // save purchase to cache
                        this.cache.save(purchase);

                        // callback success
                        if(this.callback != null)
                            this.callback.onPurchased(this, purchase.productId);

                        // debug information
                        Log.i(this.getClass().getName(), "GoogleEcommerce - Successful purchased: " + purchase.productId);
                    }
                    else
                    {
                        // callback problem with verification
                        if(this.callback != null)
                            this.callback.onError(this, ERROR_INVALID_SIGNATURE);

                        // ERROR LOG!
                        Log.e(this.getClass().getName(), "GoogleEcommerce - Error with signature by onActivityResult.");
                    }
                } catch (Exception e) {
                    // callback unknown error
                    if(this.callback != null)
                        this.callback.onError(this, ERROR_OTHER_ERROR);

                    // ERROR LOG!
                    e.printStackTrace();
                }
            }
            else
            {
                // callback the response error
                if(this.callback != null)
                    this.callback.onError(this, responseCode);
            }
        }
    }

    /**
     * Requests a buy intent for a managed SKU and launches it; the outcome arrives later through
     * activityResult. It returns silently when unbound or when sku is null or empty. An
     * ITEM_ALREADY_OWNED reply runs loadPurchases if the SKU is missing from the cache, then
     * reports onPurchased if the cache now holds it, otherwise ERROR_FAILED_LOAD_PURCHASES.
     */
    @Override
    public void purchase(String sku)
    {
        // without connected to service
        // or creation error, exit
        if(this.unbinded() || sku == null || sku.length() == 0) return;

        // Exceptions here, such as a RemoteException from the service or a failure launching the
        // intent sender, are only printed, so the callback is not told.
        try
        {
            // initialize
            Bundle buyIntentBundle = this.service.getBuyIntent(GOOGLE_API_VERSION, this.packageName, sku, TYPE_MANAGED, null);

            // invalid response
            if(buyIntentBundle == null) {
                // debug information
                Log.e(this.getClass().getName(), "GoogleEcommerce - Error by purchase.");
            }

            // started purchase
            else if(buyIntentBundle.getInt(RESPONSE_CODE) == RESPONSE_RESULT_OK)
            {
                // get intent purchase pending
                PendingIntent dataIntent = buyIntentBundle.getParcelable(INTENT_BUY);

                // start purchase payment
                if(this.activity != null && dataIntent != null)
                    this.activity.startIntentSenderForResult(dataIntent.getIntentSender(), ACTIVITY_REQUEST_CODE, new Intent(), 0, 0, 0);

                // callback unknown error
                // without intent start
                else {
                    // Reached when destroy() has cleared activity or the bundle held no BUY_INTENT
                    // PendingIntent.
                    if(this.callback != null)
                        this.callback.onError(this, ERROR_LOST_CONTEXT);

                    // ERROR LOG!
                    Log.e(this.getClass().getName(), "GoogleEcommerce - Error with context at purchase.");
                }
            }

            // already owned
            else if(buyIntentBundle.getInt(RESPONSE_CODE) == RESPONSE_RESULT_ITEM_ALREADY_OWNED)
            {
                // reload cache purchases callback
                if(!this.isPurchased(sku)) this.loadPurchases();

                // reload purchase object
                Purchase purchase = this.getPurchase(sku);

                // callback the purchase already owned
                if(purchase != null)
                {
                    // callback purchased
                    if(this.callback != null)
                        this.callback.onPurchased(this, purchase.productId);

                    // ERROR LOG!
                    Log.e(this.getClass().getName(), "GoogleEcommerce - Product was purchased and cache reinitialized.");
                }

                // error with SKU, can't call purchased callback
                else
                {
                    // callback fail
                    if(this.callback != null)
                        this.callback.onError(this, ERROR_FAILED_LOAD_PURCHASES);

                    // ERROR LOG!
                    Log.e(this.getClass().getName(), "GoogleEcommerce - Failed to reload already owned purchase.");
                }
            }

            // error initialize, callback invalid response
            else
            {
                // callback unknown error
                if(this.callback != null)
                    this.callback.onError(this, ERROR_FAILED_TO_INITIALIZE_PURCHASE);

                // ERROR LOG!
                Log.e(this.getClass().getName(), "GoogleEcommerce - Error by initialize purchase.");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes the cached purchase of sku by its purchase token. It returns silently when unbound,
     * when the SKU is not cached or when its token is empty, so loadPurchases or a completed
     * purchase must have filled the cache first. A non-zero service response goes to onError
     * unchanged and the cache entry stays.
     */
    @Override
    public void consume(String sku)
    {
        // verify the service
        if(this.unbinded()) return;

        // Exceptions are only printed; the cache and callback are left untouched.
        try {
            // get purchase object
            Purchase purchase = this.getPurchase(sku);

            // verify the object
            if(purchase == null || purchase.purchaseToken == null || purchase.purchaseToken.length() == 0) return;

            // consume
            int response = this.service.consumePurchase(GOOGLE_API_VERSION, this.packageName, purchase.purchaseToken);

            // success
            if(response == RESPONSE_RESULT_OK)
            {
                // delete purchase cache
                this.cache.delete(purchase);

                // callback consumed
                if(this.callback != null)
                    this.callback.onConsumed(this, sku);

                // debug information
                Log.i(this.getClass().getName(), "GoogleEcommerce - Successful consumed: " + sku);
            }

            // fail
            else
            {
                // callback fail
                if(this.callback != null)
                    this.callback.onError(this, response);

                // ERROR LOG!
                Log.e(this.getClass().getName(), "GoogleEcommerce - Error by consume sku.");
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Answers from the local cache alone, without contacting the service; false after destroy().
     */
    @Override
    public boolean isPurchased(String sku)
    {
        // verify cache
        return this.cache != null && this.cache.contains(sku);
    }

    /**
     * Maps each returned productId to its priceText. Null when getSkus fails, and SKUs absent from
     * the store reply are simply absent from the map.
     */
    @Override
    public HashMap<String, String> getPrices(ArrayList<String> skus)
    {
        // get skus details
        ArrayList<Sku> details = this.getSkus(skus);

        // verify skus details
        if(details == null) return null;

        // initialize
        HashMap<String, String> prices = new HashMap<String, String>();

        // iterate all details
        for(Sku sku : details)
            // save price text to return
            prices.put(sku.productId, sku.priceText);

        // return the prices
        return prices;
    }

    // =========================================================
    // Personal helpers
    // =========================================================

    public void bindService()
    {
        // verify activity
        if(this.activity != null)
        {
            // initialize
            Intent inApp = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package makes the bind intent explicit, which newer Android releases
            // require for bindService; the call returns before the connection exists.
            inApp.setPackage("com.android.vending");

            // bind the service by intent
            try { this.activity.bindService(inApp, this.connection, Context.BIND_AUTO_CREATE); }
            catch (Exception e) { e.printStackTrace(); }
        }
    }

    /**
     * Nulls service even if unbindService threw, so unbinded() reports true afterwards; nothing
     * happens when activity or connection is already null.
     */
    public void unbindService()
    {
        // verify variables
        if(this.activity != null && this.connection != null) {
            // unbind service
            try { this.activity.unbindService(this.connection); }
            catch (Exception e) { e.printStackTrace(); }

            // reset service
            this.service = null;
        }
    }

    /**
     * A null service is the only bound-state flag: onServiceConnected sets it, while
     * onServiceDisconnected and unbindService clear it.
     */
    public boolean unbinded() {
        return this.service == null;
    }

    /**
     * Replaces the cache with the managed purchases the service reports and returns whether the
     * query succeeded. Only the first page is requested, since the continuation token is null and
     * there is no loop. The cache is cleared only after a RESPONSE_RESULT_OK reply, so a failed
     * query keeps the old entries. An OK reply without a data list leaves the cache empty and
     * returns true without onPurchases; a non-OK reply returns false silently, and an exception
     * reports ERROR_FAILED_LOAD_PURCHASES.
     */
    public boolean loadPurchases()
    {
        // verify the service
        if(this.unbinded()) return false;

        // load the purchases
        try
        {
            // get purchases bundle
            Bundle response = this.service.getPurchases(GOOGLE_API_VERSION, this.packageName, TYPE_MANAGED, (String) null);

            // invalid response
            if(response.getInt(RESPONSE_CODE) != RESPONSE_RESULT_OK)
                return false;

            // clear the cache
            this.cache.clear();

            // get purchases data
            ArrayList<String> dataList = response.getStringArrayList(INAPP_PURCHASE_LIST);
            // Signatures are matched to data by index; a missing or shorter signature list passes
            // null to verifyPurchase for the remaining entries.
            ArrayList<String> signatureList = response.getStringArrayList(INAPP_SIGNATURE_LIST);

            // verify data
            if(dataList == null)
                return true;

            // iterate all purchases
            else
            {
                // initialize
                String dataSignature;

                // debug information
                Log.i(this.getClass().getName(), "GoogleEcommerce - loaded purchases. " + dataList.size());

                // iterate all purchases
                for(int i = 0, j = dataList.size(); i < j; i++)
                {
                    // verify the signature exists
                    dataSignature = (signatureList != null && signatureList.size() > i) ? signatureList.get(i) : null;

                    // skip purchases without a valid signature
                    if(!Security.verifyPurchase(this.license, dataList.get(i), dataSignature))
                    {
                        // ERROR LOG!
                        Log.e(this.getClass().getName(), "GoogleEcommerce - Error with signature by loadPurchases.");
                        // A rejected entry is only logged and skipped, so the other purchases are
                        // still cached.
                        continue;
                    }

                    // create purchase
                    Purchase purchase = new Purchase(new JSONObject(dataList.get(i)), dataSignature);

                    // save purchase to cache
                    this.cache.save(purchase);
                }

                // callback loaded purchases
                if(this.callback != null)
                    this.callback.onPurchases(this);

                // finished
                return true;
            }
        }

        // default failed
        catch (Exception e)
        {
            // callback error
            if(this.callback != null)
                this.callback.onError(this, ERROR_FAILED_LOAD_PURCHASES);

            // print error
            e.printStackTrace();
        }

        // default return
        return false;
    }

    /**
     * Cache lookup only; null after destroy() or when the SKU is not cached.
     */
    public Purchase getPurchase(String sku) {
        return this.cache == null ? null : this.cache.find(sku);
    }

    /**
     * Queries store details for the given managed SKUs and parses each DETAILS_LIST JSON string
     * into a Sku. Null means unbound, empty or null input, a non-OK response (also sent to
     * onError) or an exception; an OK reply without a list gives an empty list.
     */
    public ArrayList<Sku> getSkus(ArrayList<String> skus)
    {
        // verify the service
        if(this.unbinded() || skus == null || skus.isEmpty()) return null;

        try {
            // get skus details
            Bundle details = new Bundle();
            details.putStringArrayList(PRODUCTS_LIST, skus);

            // get skus informations from google
            Bundle response = this.service.getSkuDetails(GOOGLE_API_VERSION, this.packageName, TYPE_MANAGED, details);

            // invalid response
            if(response.getInt(RESPONSE_CODE) != RESPONSE_RESULT_OK)
            {
                // callback error
                if(this.callback != null)
                    this.callback.onError(this, response.getInt(RESPONSE_CODE));

                // debug information
                Log.e(this.getClass().getName(), "GoogleEcommerce - Error by getting skus.");

                // return null
                return null;
            }

            // initialize
            ArrayList<Sku> products = new ArrayList<Sku>();
            ArrayList<String> detalhesDeTodosOsItens = null;

            // get response bundle
            detalhesDeTodosOsItens = response.getStringArrayList(DETAILS_LIST);

            // iterate all products
            if (detalhesDeTodosOsItens != null)
                for (String produtoJSON : detalhesDeTodosOsItens)
                    products.add(new Sku(new JSONObject(produtoJSON)));

            // return products list
            return products;
        }
        catch (Exception e) {
            // A JSON parse error on any single entry discards the whole result, so the method
            // returns null.
            e.printStackTrace();
        }

        // default return
        return null;
    }
}

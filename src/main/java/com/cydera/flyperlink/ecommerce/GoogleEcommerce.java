/*
 * Wraps the Play in-app billing service (IInAppBillingService, API version 3) for managed
 * products: binding, buying, consuming, loading owned purchases and fetching product details. When
 * the service connects, it reloads purchases if GoogleCache reports them out of date, then calls
 * onPurchases and onProducts. A purchase reported by the service is checked with
 * Security.verifyPurchase against the license string before it is saved in the cache; isPurchased
 * and getPurchase read only that cache. The host activity must pass its activity results to
 * activityResult to finish a buy flow, and must call destroy to unbind. After destroy the instance
 * cannot bind again, because activity and connection are null.
 */
package com.cydera.flyperlink.ecommerce;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.cydera.ecommerce.google.GoogleCache;
import com.cydera.ecommerce.google.data.Purchase;
import com.cydera.ecommerce.google.data.Sku;
import com.cydera.ecommerce.google.utils.Security;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GoogleEcommerce {

  public interface Callback {

    void onPurchases(GoogleEcommerce ecommerce);

    void onProducts(GoogleEcommerce ecommerce);

    void onPurchased(GoogleEcommerce ecommerce, String id);

    void onConsumed(GoogleEcommerce ecommerce, String id);

    void onError(GoogleEcommerce ecommerce, int error);
  }

  /**
   * onError receives these local codes (100 to 110), but consume, getSkus and a failed
   * activityResult pass the raw billing response code instead, such as
   * RESPONSE_RESULT_USER_CANCELED (1).
   */
  public static final int ERROR_LOST_CONTEXT = 103;

  public static final int ERROR_INVALID_SIGNATURE = 102;

  public static final int ERROR_FAILED_TO_INITIALIZE_PURCHASE = 101;

  public static final int ERROR_FAILED_LOAD_PURCHASES = 100;

  public static final int ERROR_INVALID_MERCHANT_ID = 104;

  public static final int ERROR_OTHER_ERROR = 110;

  /**
   * The activity request code
   */
  public static final int ACTIVITY_REQUEST_CODE = 123;

  /**
   * Google API version
   */
  public static final int GOOGLE_API_VERSION = 3;

  /**
   * Response codes
   */
  public static final int RESPONSE_RESULT_OK = 0;
  public static final int RESPONSE_RESULT_USER_CANCELED = 1;
  public static final int RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
  public static final int RESPONSE_RESULT_DEVELOPER_ERROR = 5;
  public static final int RESPONSE_RESULT_ERROR = 6;
  public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
  public static final int RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

  /**
   * Bundle keys
   */
  public static final String RESPONSE_CODE = "RESPONSE_CODE";
  public static final String INAPP_PURCHASE = "INAPP_PURCHASE_DATA";
  public static final String INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
  public static final String INAPP_PURCHASE_LIST = "INAPP_PURCHASE_DATA_LIST";
  public static final String INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
  public static final String DETAILS_LIST = "DETAILS_LIST";
  public static final String INTENT_BUY = "BUY_INTENT";
  public static final String PRODUCTS_LIST = "ITEM_ID_LIST";

  /**
   * Available types
   */
  public static final String TYPE_SUBSCRIPTION = "subs";
  public static final String TYPE_MANAGED = "inapp";
  /**
   * Passed to Security.verifyPurchase with every purchase's data and signature; the constructor
   * rejects null.
   */
  private String license;
  private String packageName;
  /**
   * Null means not bound: unbinded() tests this, onServiceConnected sets it, and both a disconnect
   * and unbindService clear it.
   */
  private IInAppBillingService service;
  private GoogleCache cache;
  private Activity activity;
  private Callback callback;
  private ServiceConnection connection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      GoogleEcommerce.this.service = IInAppBillingService.Stub.asInterface(service);

      // Reload purchases if the cache is not up to date
      if (!GoogleEcommerce.this.cache.actual()) {
        GoogleEcommerce.this.loadPurchases();
      }

      // A callback set with setCallback right after the constructor still receives these calls,
      // because the connection callback arrives later on the main thread.
      if (GoogleEcommerce.this.callback != null) {
        GoogleEcommerce.this.callback.onPurchases(GoogleEcommerce.this);
      }

      if (GoogleEcommerce.this.callback != null) {
        GoogleEcommerce.this.callback.onProducts(GoogleEcommerce.this);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      GoogleEcommerce.this.service = null;
    }
  };

  /**
   * The package name comes from the application context and is sent with every billing call.
   * Binding starts at once, but the service is usable only after onServiceConnected runs.
   */
  public GoogleEcommerce(Activity activity, String license) {
    if (license == null) {
      throw new RuntimeException("Invalid license.");
    }

    this.packageName = activity.getApplicationContext().getPackageName();
    this.activity = activity;
    this.license = license;
    this.cache = new GoogleCache(activity.getApplicationContext());

    bindService();
  }

  public void resume() {
    // Binds only when no service is held, so calling resume while connected does nothing.
    if (unbinded()) {
      bindService();
    }
  }

  public void pause() {

  }

  public void destroy() {
    // Unbinding must come before the fields are cleared, because unbindService returns early once
    // activity or connection is null.
    unbindService();

    this.cache = null;
    this.callback = null;
    this.connection = null;
    this.service = null;
    this.activity = null;
  }

  public void activityResult(int requestCode, int resultCode, Intent intent) {
    // Only results for the request code that purchase uses are handled; a null intent is also
    // ignored.
    if (requestCode != ACTIVITY_REQUEST_CODE || intent == null) {
      return;
    }

    // If the intent has no RESPONSE_CODE extra, the code counts as OK.
    int response = intent.getIntExtra(RESPONSE_CODE, RESPONSE_RESULT_OK);

    // Either RESULT_OK or an OK response code is enough to start verification. Only when both fail
    // does the raw response reach onError: for example, RESULT_CANCELED with response 1 gives
    // onError(1).
    if (resultCode == Activity.RESULT_OK || response == RESPONSE_RESULT_OK) {
      String data = intent.getStringExtra(INAPP_PURCHASE);
      String signature = intent.getStringExtra(INAPP_SIGNATURE);

      try {
        if (Security.verifyPurchase(this.license, data, signature)) {
          Purchase purchase = new Purchase(new JSONObject(data), signature);
          // Save and continue
          this.cache.save(purchase);

          if (this.callback != null) {
            this.callback.onPurchased(this, purchase.productId);
          }

          Log.i(getClass().getName(), "GoogleEcommerce - Successful purchased: " + purchase.productId);
        } else {
          if (this.callback != null) {
            this.callback.onError(this, ERROR_INVALID_SIGNATURE);
          }

          Log.e(getClass().getName(), "GoogleEcommerce - Error with signature by onActivityResult.");
        }
      } catch (Exception e) {
        if (this.callback != null) {
          this.callback.onError(this, ERROR_OTHER_ERROR);
        }

        e.printStackTrace();
      }
    } else if (this.callback != null) {
      this.callback.onError(this, response);
    }
  }

  public void purchase(String id) {
    // Returns with no callback when the service is not bound or the id is null or empty.
    if (unbinded() || id == null || id.length() == 0) {
      return;
    }

    try {
      // The null final argument means no developer payload is sent with the buy request.
      Bundle bundle = this.service.getBuyIntent(GOOGLE_API_VERSION, this.packageName, id, TYPE_MANAGED, null);

      if (bundle == null) {
        Log.e(getClass().getName(), "GoogleEcommerce - Error by purchase.");
      } else {
        int response = bundle.getInt(RESPONSE_CODE);

        if (response == RESPONSE_RESULT_OK) {
          PendingIntent intent = bundle.getParcelable(INTENT_BUY);

          if (this.activity == null || intent == null) {
            if (this.callback != null) {
              this.callback.onError(this, ERROR_LOST_CONTEXT);
            }

            Log.e(getClass().getName(), "GoogleEcommerce - Error with context at purchase.");
          } else {
            // The buy flow is started with ACTIVITY_REQUEST_CODE, so its result comes back through
            // activityResult, which verifies and caches the purchase.
            this.activity.startIntentSenderForResult(intent.getIntentSender(), ACTIVITY_REQUEST_CODE, new Intent(), 0, 0, 0);
          }
        } else if (response == RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
          // The store says the item is owned. If the cache does not have it, purchases are
          // reloaded from the service, and the item is reported as purchased only if the reload
          // finds it.
          if (!isPurchased(id)) {
            loadPurchases();
          }

          Purchase purchase = getPurchase(id);

          if (purchase != null) {
            if (this.callback != null) {
              this.callback.onPurchased(this, purchase.productId);
            }

            Log.e(getClass().getName(), "GoogleEcommerce - Product was purchased and cache reinitialized.");
          } else {
            if (this.callback != null) {
              this.callback.onError(this, ERROR_FAILED_LOAD_PURCHASES);
            }

            Log.e(getClass().getName(), "GoogleEcommerce - Failed to reload already owned purchase.");
          }
        } else {
          if (this.callback != null) {
            this.callback.onError(this, ERROR_FAILED_TO_INITIALIZE_PURCHASE);
          }

          Log.e(getClass().getName(), "GoogleEcommerce - Error by initialize purchase.");
        }
      }
    } catch (Exception e) {
      // Exceptions from the billing calls are only printed; the callback hears nothing.
      e.printStackTrace();
    }
  }

  public void consume(String id) {
    // Returns with no callback when the service is not bound.
    if (unbinded()) {
      return;
    }

    try {
      Purchase purchase = getPurchase(id);

      // Only a cached purchase with a purchase token can be consumed; if there is none, the call
      // returns with no callback.
      if (purchase == null || purchase.purchaseToken == null || purchase.purchaseToken.length() == 0) {
        return;
      }

      int response = this.service.consumePurchase(GOOGLE_API_VERSION, this.packageName, purchase.purchaseToken);

      if (response == RESPONSE_RESULT_OK) {
        // Delete and continue
        cache.delete(purchase);

        if (this.callback != null) {
          this.callback.onConsumed(this, id);
        }

        Log.i(getClass().getName(), "GoogleEcommerce - Successful consumed: " + id);
      } else {
        if (this.callback != null) {
          this.callback.onError(this, response);
        }

        Log.e(getClass().getName(), "GoogleEcommerce - Error by consume sku.");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean isPurchased(String id) {
    // False after destroy, because the cache is then null.
    return this.cache != null && this.cache.contains(id);
  }

  /**
   * Maps each productId to its priceText. Returns null whenever getSkus returns null; if two SKUs
   * share an id, the later one wins.
   */
  public HashMap<String, String> getPrices(ArrayList<String> ids) {
    HashMap<String, String> prices = new HashMap<>();

    ArrayList<Sku> skuList = getSkus(ids);
    if (skuList == null) {
      return null;
    }

    for (Sku sku : skuList) {
      prices.put(sku.productId, sku.priceText);
    }

    return prices;
  }

  public void bindService() {
    if (this.activity == null) {
      return;
    }

    try {
      // The package is set on the intent because recent Android versions reject implicit intents
      // for bindService. A failed bind is only printed, and service stays null.
      this.activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), this.connection, Context.BIND_AUTO_CREATE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void unbindService() {
    if (this.activity == null || this.connection == null) {
      return;
    }

    try {
      this.activity.unbindService(this.connection);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Cleared here because onServiceDisconnected is not called when the app unbinds on purpose.
    this.service = null;
  }

  public boolean unbinded() {
    return this.service == null;
  }

  /**
   * Returns true for any OK response, even when no purchase list comes back. Returns false when
   * the service is not bound, on an error response, or on an exception.
   */
  public boolean loadPurchases() {
    if (unbinded()) {
      return false;
    }

    try {
      Bundle bundle = this.service.getPurchases(GOOGLE_API_VERSION, this.packageName, TYPE_MANAGED, (String) null);

      // A null bundle throws inside the try, so it is reported as ERROR_FAILED_LOAD_PURCHASES.
      if (bundle.getInt(RESPONSE_CODE) != RESPONSE_RESULT_OK) {
        return false;
      }

      // The cache is cleared only after an OK response, so a failed request keeps the old entries.
      // An exception thrown later can leave the cache partly filled.
      this.cache.clear();

      ArrayList<String> purchaseList = bundle.getStringArrayList(INAPP_PURCHASE_LIST);
      ArrayList<String> signatureList = bundle.getStringArrayList(INAPP_SIGNATURE_LIST);

      if (purchaseList != null) {
        Log.i(getClass().getName(), "GoogleEcommerce - loaded purchases. " + purchaseList.size());

        int size = purchaseList.size();

        for (int i = 0; i < size; i++) {
          String data = purchaseList.get(i);
          // Signatures are matched to purchases by index. When the signature list is missing or
          // shorter, null is passed to verifyPurchase for that entry.
          String signature = signatureList != null && signatureList.size() > i ? signatureList.get(i) : null;

          // A purchase that fails verification is skipped and the loop goes on, so the other valid
          // purchases are still cached.
          if (!Security.verifyPurchase(this.license, data, signature)) {
            Log.e(getClass().getName(), "GoogleEcommerce - Error with signature by loadPurchases.");
            continue;
          }

          Purchase purchase = new Purchase(new JSONObject(data), signature);
          // Save and continue
          this.cache.save(purchase);
        }

        if (this.callback != null) {
          this.callback.onPurchases(this);
        }
      }

      return true;
    } catch (Exception e) {
      if (this.callback != null) {
        this.callback.onError(this, ERROR_FAILED_LOAD_PURCHASES);
      }

      e.printStackTrace();
    }

    return false;
  }

  public Purchase getPurchase(String id) {
    return this.cache == null ? null : this.cache.find(id);
  }

  public ArrayList<Sku> getSkus(ArrayList<String> ids) {
    // Returns null when the service is not bound, the id list is null or empty, the response is an
    // error, or an exception is thrown.
    if (unbinded() || ids == null || ids.isEmpty()) {
      return null;
    }

    try {
      Bundle bundle = new Bundle();
      // Put the product list in the bundle
      bundle.putStringArrayList(PRODUCTS_LIST, ids);
      // Get product advanced information
      bundle = this.service.getSkuDetails(GOOGLE_API_VERSION, this.packageName, TYPE_MANAGED, bundle);

      if (bundle.getInt(RESPONSE_CODE) != RESPONSE_RESULT_OK) {
        if (this.callback != null) {
          // Error responses reach onError as the raw billing response code, not a local code.
          this.callback.onError(this, bundle.getInt(RESPONSE_CODE));
        }

        Log.e(getClass().getName(), "GoogleEcommerce - Error by getting skus.");
      } else {
        ArrayList<Sku> skus = new ArrayList<>();
        ArrayList<String> detailList = bundle.getStringArrayList(DETAILS_LIST);

        // A missing DETAILS_LIST gives an empty list, not null, so getPrices then returns an empty
        // map.
        if (detailList != null) {
          for (String detail : detailList) {
            skus.add(new Sku(new JSONObject(detail)));
          }
        }

        return skus;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public GoogleEcommerce setCallback(Callback callback) {
    this.callback = callback;

    return this;
  }
}

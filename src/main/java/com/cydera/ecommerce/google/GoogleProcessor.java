/*
 * Implements the Ecommerce.Processor contract on the Play in-app billing AIDL service, for managed
 * ("inapp") products only. Binding starts in onCreate; once connected, purchases are reloaded into
 * GoogleCache if the cache is stale, and the callback is told purchases and products are ready. A
 * purchase launches a buy PendingIntent whose result returns through onActivityResult, where the
 * signature is checked against the license key before caching. Most operations return early while
 * the service is unbound, and outcomes reach the caller only through the callback.
 */
package com.cydera.ecommerce.google;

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
import com.cydera.ecommerce.Ecommerce;
import com.cydera.ecommerce.google.data.Purchase;
import com.cydera.ecommerce.google.data.Sku;
import com.cydera.ecommerce.google.utils.Security;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GoogleProcessor implements Ecommerce.Processor {
  public static final int GOOGLE_API_VERSION = 3;
  /**
   * Lets onActivityResult pick out the result of the buy flow started in purchase.
   */
  public static final int ACTIVITY_REQUEST_CODE = 1234567;
  /**
   * Codes read from the RESPONSE_CODE entry; onActivityResult, consume and getSkus forward codes
   * other than OK unchanged to onError.
   */
  public static final int RESPONSE_RESULT_OK = 0;
  public static final int RESPONSE_RESULT_USER_CANCELED = 1;
  public static final int RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
  public static final int RESPONSE_RESULT_DEVELOPER_ERROR = 5;
  public static final int RESPONSE_RESULT_ERROR = 6;
  public static final int RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
  public static final int RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
  public static final String PRODUCTS_LIST = "ITEM_ID_LIST";
  public static final String TYPE_MANAGED = "inapp";
  public static final String TYPE_SUBSCRIPTION = "subs";
  public static final String RESPONSE_CODE = "RESPONSE_CODE";
  public static final String DETAILS_LIST = "DETAILS_LIST";
  public static final String INAPP_PURCHASE = "INAPP_PURCHASE_DATA";
  public static final String INAPP_PURCHASE_LIST = "INAPP_PURCHASE_DATA_LIST";
  public static final String INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
  public static final String INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
  public static final String INTENT_BUY = "BUY_INTENT";
  /**
   * Null whenever the service is not connected; unbinded tests exactly this.
   */
  IInAppBillingService service;
  Ecommerce.Callback callback;
  GoogleCache cache;
  private Activity activity;
  private String packageName;
  private String license;
  private ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
      GoogleProcessor.this.service = IInAppBillingService.Stub.asInterface(service);

      // A fresh cache skips the service round trip; after a reload, loadPurchases has already
      // called onPurchases once, so the callback gets it twice.
      if (!cache.actual()) {
        loadPurchases();
      }

      if (callback != null) {
        callback.onPurchases(GoogleProcessor.this);
      }

      if (callback != null) {
        callback.onProducts(GoogleProcessor.this);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      // Leaves the processor unbound until onResume rebinds.
      service = null;
    }
  };

  public GoogleProcessor(Activity activity, String license) {
    packageName = activity.getApplicationContext().getPackageName();
    this.activity = activity;
    this.license = license;
    // Cache contents are read from preferences here, so isPurchased answers before the service
    // connects.
    this.cache = new GoogleCache(activity.getApplicationContext());
  }

  @Override
  public void onCreate() {
    // Binding is asynchronous; the service becomes usable only in onServiceConnected.
    bindService();
  }

  @Override
  public void onResume() {
    if (unbinded()) {
      bindService();
    }
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onDestroy() {
    // Unbinding must come before connection is nulled, since it needs the connection object;
    // afterwards bindService returns early and isPurchased returns false, so the instance cannot
    // be reused.
    unbindService();

    cache = null;
    callback = null;
    connection = null;
    service = null;
    activity = null;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results of other activities, or without data, are ignored.
    if (requestCode != ACTIVITY_REQUEST_CODE || data == null) {
      return;
    }

    // A missing extra counts as OK, so a reply without RESPONSE_CODE is judged by resultCode or
    // taken as success.
    int responseCode = data.getIntExtra(RESPONSE_CODE, RESPONSE_RESULT_OK);

    if (resultCode == Activity.RESULT_OK || responseCode == RESPONSE_RESULT_OK) {
      String purchaseData = data.getStringExtra(INAPP_PURCHASE);
      String purchaseSignature = data.getStringExtra(INAPP_SIGNATURE);

      try {
        // Only data whose signature matches the license key is parsed and cached.
        if (Security.verifyPurchase(license, purchaseData, purchaseSignature)) {
          Purchase purchase = new Purchase(new JSONObject(purchaseData), purchaseSignature);
          cache.save(purchase);

          if (callback != null) {
            callback.onPurchased(this, purchase.productId);
          }

          Log.i(getClass().getName(), "GoogleProcessor - Successful purchased: " + purchase.productId);
        } else {
          if (callback != null) {
            callback.onError(this, Ecommerce.ERROR_INVALID_SIGNATURE);
          }
          Log.e(getClass().getName(), "GoogleProcessor - Error with signature by onActivityResult.");
        }
      } catch (Exception e) {
        if (callback != null) {
          callback.onError(this, Ecommerce.ERROR_OTHER_ERROR);
        }

        e.printStackTrace();
      }
    } else if (callback != null) {
      // Forwards the billing response code itself, not an Ecommerce constant.
      callback.onError(this, responseCode);
    }
  }

  @Override
  public void purchase(String sku) {
    // Returns silently, with no callback, when unbound or given an empty sku.
    if (unbinded() || sku == null || sku.length() == 0) {
      return;
    }

    try {
      // The developer payload is null, so nothing extra is attached to the purchase.
      Bundle purchaseBundle = service.getBuyIntent(GOOGLE_API_VERSION, packageName, sku, TYPE_MANAGED, null);

      if (purchaseBundle == null) {
        Log.e(getClass().getName(), "GoogleProcessor - Error by purchase.");
      } else {
        int responseCode = purchaseBundle.getInt(RESPONSE_CODE);
        PendingIntent pendingIntent;

        if (responseCode == RESPONSE_RESULT_OK) {
          // The result of the Play purchase screen arrives on the host activity and reaches
          // onActivityResult here only if it is passed on.
          pendingIntent = purchaseBundle.getParcelable(INTENT_BUY);

          if (activity == null || pendingIntent == null) {
            if (callback != null) {
              callback.onError(this, Ecommerce.ERROR_LOST_CONTEXT);
            }
            Log.e(getClass().getName(), "GoogleProcessor - Error with context at purchase.");
          } else {
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                ACTIVITY_REQUEST_CODE, new Intent(), 0, 0, 0);
          }
        } else if (responseCode == RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
          // An owned product missing from the cache triggers a reload; loadPurchases clears the
          // cache before refilling it.
          if (!isPurchased(sku)) {
            loadPurchases();
          }

          // Still null here when the reload failed, the service omitted the sku or its signature
          // did not verify.
          Purchase purchase = getPurchase(sku);

          if (purchase != null) {
            if (callback != null) {
              callback.onPurchased(this, purchase.productId);
            }

            Log.e(getClass().getName(), "GoogleProcessor - Product was purchased and cache reinitialized.");
          } else {
            if (callback != null) {
              callback.onError(this, Ecommerce.ERROR_FAILED_LOAD_PURCHASES);
            }

            Log.e(getClass().getName(), "GoogleProcessor - Failed to reload already owned purchase.");
          }
        } else {
          // Other codes are collapsed into ERROR_FAILED_TO_INITIALIZE_PURCHASE, so the raw code is
          // only lost, not reported.
          if (callback != null) {
            callback.onError(this, Ecommerce.ERROR_FAILED_TO_INITIALIZE_PURCHASE);
          }

          Log.e(getClass().getName(), "GoogleProcessor - Error by initialize purchase.");
        }
      }
    } catch (Exception e) {
      // Remote and intent-sending failures are only printed; the callback is not told.
      e.printStackTrace();
    }
  }

  @Override
  public void consume(String sku) {
    if (unbinded()) {
      return;
    }

    try {
      // Consuming needs the cached purchase token, so a sku absent from the cache is skipped
      // without any callback.
      Purchase purchase = getPurchase(sku);

      if (purchase == null || purchase.purchaseToken == null || purchase.purchaseToken.length() == 0) {
        return;
      }

      // Unlike the other service calls this returns the response code directly rather than a
      // Bundle.
      int responseCode = service.consumePurchase(GOOGLE_API_VERSION, packageName, purchase.purchaseToken);

      if (responseCode == RESPONSE_RESULT_OK) {
        // Removing the entry makes isPurchased false, so the product can be bought again.
        cache.delete(purchase);

        if (callback != null) {
          callback.onConsumed(this, sku);
        }

        Log.i(getClass().getName(), "GoogleProcessor - Successful consumed: " + sku);
      } else {
        if (callback != null) {
          callback.onError(this, responseCode);
        }

        Log.e(getClass().getName(), "GoogleProcessor - Error by consume sku.");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean isPurchased(String sku) {
    // Reads only the local cache and never contacts the service.
    return cache != null && cache.contains(sku);
  }

  @Override
  public HashMap<String, String> getPrices(ArrayList<String> skus) {
    ArrayList<Sku> products = getSkus(skus);

    // Null when unbound, given no skus, on a non-OK reply or on an exception.
    if (products == null) {
      return null;
    }

    HashMap<String, String> prices = new HashMap<>();

    for (Sku product : products) {
      // Skus the store does not return are absent from the map, not mapped to null.
      prices.put(product.productId, product.priceText);
    }

    return prices;
  }

  @Override
  public void setCallback(Ecommerce.Callback callback) {
    this.callback = callback;
  }

  public void bindService() {
    if (activity == null) {
      return;
    }

    try {
      Intent i = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      // Setting the package makes the intent explicit, which recent Android releases require for
      // bindService.
      i.setPackage("com.android.vending");
      // BIND_AUTO_CREATE starts the service if needed; the boolean result is ignored, and success
      // shows up only as onServiceConnected.
      activity.bindService(i, connection, Context.BIND_AUTO_CREATE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void unbindService() {
    if (activity == null || connection == null) {
      return;
    }

    try {
      // Throws IllegalArgumentException when not bound, hence the catch.
      activity.unbindService(connection);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // An explicit unbind does not call onServiceDisconnected, so the reference is cleared here.
    service = null;
  }

  public boolean unbinded() {
    return service == null;
  }

  /**
   * True on an OK reply, including one with no purchases; false when unbound, on any other code or
   * on an exception.
   */
  public boolean loadPurchases() {
    if (unbinded()) {
      return false;
    }

    try {
      // A null continuation token asks for the first page of owned items.
      Bundle ownedItems = service.getPurchases(GOOGLE_API_VERSION, packageName, TYPE_MANAGED, (String) null);

      int responseCode = ownedItems.getInt(RESPONSE_CODE);

      if (responseCode != RESPONSE_RESULT_OK) {
        return false;
      }

      // Cleared only after an OK reply, so a failed call keeps the old entries; each clear and
      // save persists, so three purchases cause four preference writes.
      cache.clear();

      ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(INAPP_PURCHASE_LIST);
      ArrayList<String> signatureList = ownedItems.getStringArrayList(INAPP_SIGNATURE_LIST);

      if (purchaseDataList == null) {
        return true;
      }

      Log.i(getClass().getName(), "GoogleProcessor - loaded purchases. " + purchaseDataList.size());

      int length = purchaseDataList.size();

      for (int i = 0; i < length; i++) {
        String signature = null;

        // A shorter signature list leaves the remaining entries with a null signature for
        // verification.
        if (signatureList != null && signatureList.size() > i) {
          signature = signatureList.get(i);
        }

        String purchaseData = purchaseDataList.get(i);

        // A failed entry is skipped while the rest are still processed.
        if (!Security.verifyPurchase(license, purchaseData, signature)) {
          Log.e(getClass().getName(), "GoogleProcessor - Error with signature by loadPurchases.");
          continue;
        }

        Purchase purchase = new Purchase(new JSONObject(purchaseData), signature);
        cache.save(purchase);
      }

      if (callback != null) {
        callback.onPurchases(this);
      }

      return true;
    } catch (Exception e) {
      if (callback != null) {
        callback.onError(this, Ecommerce.ERROR_FAILED_LOAD_PURCHASES);
      }

      e.printStackTrace();
      return false;
    }
  }

  public Purchase getPurchase(String sku) {
    return cache == null ? null : cache.find(sku);
  }

  public ArrayList<Sku> getSkus(ArrayList<String> skus) {
    // Null means no query was made at all.
    if (unbinded() || skus == null || skus.isEmpty()) {
      return null;
    }

    try {
      ArrayList<Sku> skuDetails = null;

      Bundle query = new Bundle();
      query.putStringArrayList(PRODUCTS_LIST, skus);

      // Only managed products are queried, so subscription skus are not returned.
      Bundle details = service.getSkuDetails(GOOGLE_API_VERSION, packageName, TYPE_MANAGED, query);
      int response = details.getInt(RESPONSE_CODE);

      if (response == RESPONSE_RESULT_OK) {
        skuDetails = new ArrayList<>();
        ArrayList<String> responseList = details.getStringArrayList(DETAILS_LIST);

        // An OK reply with no list yields an empty list rather than null.
        if (responseList != null)
          for (String jsonElement : responseList) {
            skuDetails.add(new Sku(new JSONObject(jsonElement)));
          }
      } else {
        if (callback != null) {
          // Reports the raw code and then returns null, since skuDetails is still unset.
          callback.onError(this, details.getInt(RESPONSE_CODE));
        }

        Log.e(getClass().getName(), "GoogleProcessor - Error by getting skus.");
      }

      return skuDetails;
    } catch (Exception e) {
      // Exceptions, including JSON parse errors, yield null without a callback.
      e.printStackTrace();
    }

    return null;
  }
}

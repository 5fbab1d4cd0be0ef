/*
 * Keeps owned purchases in a map keyed by product id and mirrors the whole map into app-private
 * SharedPreferences as Base64-encoded Gson JSON. The constructor restores the map once; save,
 * delete and clear each rewrite the full map through persist, which also stamps the write time
 * that actual checks.
 */
package com.cydera.ecommerce.google;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cydera.ecommerce.google.data.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GoogleCache {
  public static final String KEY_CACHE = "com.cydera.ecommerce.google.CACHE";
  public static final String KEY_CACHE_TIME = "com.cydera.ecommerce.google.CACHE_TIME";
  private SharedPreferences preferences;
  private HashMap<String, Purchase> cache;
  /**
   * Captures the generic map type so Gson builds a HashMap<String, Purchase> rather than a raw
   * map.
   */
  private Type type = new TypeToken<HashMap<String, Purchase>>() {
  }.getType();
  private Gson gson = new Gson();

  public GoogleCache(Context context) {
    preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

    if (preferences.getString(KEY_CACHE, null) == null) {
      cache = new HashMap<>();
    } else {
      String json = preferences.getString(KEY_CACHE, null);

      if (json == null) {
        cache = new HashMap<>();
      }

      // Stored text is Base64 of the JSON, so it is decoded before Gson parses it.
      cache = gson.fromJson(new String(Base64.decode(json.getBytes(), Base64.DEFAULT)), type);
    }
  }

  // The cache is considered fresh for 30 minutes after the last write
  public boolean actual() {
    long timestamp = preferences.getLong(KEY_CACHE_TIME, 0);

    // A zero timestamp means nothing was persisted yet, so the cache stays stale until the first
    // write; written at time t, it is fresh until t plus 1800000 ms.
    return timestamp != 0 && System.currentTimeMillis() - timestamp < 1800000;
  }

  public synchronized boolean contains(String productId) {
    return cache.containsKey(productId);
  }

  public synchronized Purchase find(String productId) {
    return cache.get(productId);
  }

  public synchronized void save(Purchase purchase) {
    // Keyed by productId, so a second purchase of the same product replaces the first.
    cache.put(purchase.productId, purchase);
    persist();
  }

  public synchronized void delete(Purchase purchase) {
    cache.remove(purchase.productId);
    persist();
  }

  public synchronized void clear() {
    cache.clear();
    persist();
  }

  public synchronized void persist() {
    String json = gson.toJson(cache, type);
    String encodedJson = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);

    // Text and time go into one editor, so commit writes both together, synchronously on the
    // calling thread.
    preferences.edit()
        .putString(KEY_CACHE, encodedJson)
        .putLong(KEY_CACHE_TIME, System.currentTimeMillis())
        .commit();
  }
}

/*
 * Keeps the purchases the user owns in a map from SKU to Purchase and mirrors it into a private
 * SharedPreferences file as Base64-encoded Gson JSON. Every change writes the whole map back
 * through persist, and the constructor reads it in again, so ownership survives restarts. The
 * clear flag lets a paged refresh empty the map only on its first page.
 */
package com.cydera.ecommerce.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cydera.ecommerce.amazon.data.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AmazonCache {

    final public static String KEY_CACHE = "com.cydera.ecommerce.amazon.CACHE";

    /**
     * A TypeToken type is needed so that Gson can rebuild the generic map rather than an untyped
     * one.
     */
    private Type type;
    private Gson gson;
    private HashMap<String, Purchase> cache;
    private SharedPreferences preferences;

    /**
     * Starts true, so the first clear of a refresh empties the map.
     */
    private boolean clear;

    public AmazonCache(final Context context) {
        clear = true;

        gson = new Gson();
        type = new TypeToken<HashMap<String, Purchase>>() {}.getType();

        // "<package>_preferences" is the same file name Android uses for an app's default
        // preferences.
        preferences = context.getSharedPreferences(String.format("%s_preferences", context.getPackageName()), Context.MODE_PRIVATE);
        if (preferences.getString(KEY_CACHE, null) == null) {
            cache = new HashMap<>();
        } else {
            final String string = preferences.getString(KEY_CACHE, null);
            if (string == null) {
                cache = new HashMap<>();
            }
            cache = gson.fromJson(new String(Base64.decode(string.getBytes(), Base64.DEFAULT)), type);
        }
    }

    public synchronized boolean contains(final String sku) {
        return cache.get(sku) != null;
    }

    public synchronized void save(final Purchase purchase) {
        // Keyed by SKU, so a second purchase of the same SKU replaces the first entry.
        cache.put(purchase.sku, purchase);
        persist();
    }

    public synchronized void delete(final Purchase purchase) {
        cache.remove(purchase.sku);
        persist();
    }

    /**
     * Example: page one of a refresh runs with the flag true and empties the map; the flag is then
     * set false, so page two's call keeps page one's entries and only rewrites storage.
     */
    public synchronized void clear() {
        if (clear) {
            cache.clear();
        }
        persist();
    }

    public synchronized void shouldClear(final boolean clear) {
        this.clear = clear;
    }

    public synchronized void persist() {
        // Serialises the whole map on each call; commit writes synchronously on the calling
        // thread.
        final String data = Base64.encodeToString(gson.toJson(cache, type).getBytes(), Base64.DEFAULT);
        preferences.edit().putString(KEY_CACHE, data).commit();
    }
}

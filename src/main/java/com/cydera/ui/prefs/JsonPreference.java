/*
 * Stores one value of type P as Base64-encoded Gson JSON in the app's shared preferences, and
 * keeps instances in step through a broadcast. The storage key and the broadcast action both start
 * with the package name plus the namespace, so instances sharing a namespace hear each other's
 * saves. After a save, each registered instance's receiver reloads its own key and passes any
 * non-null value to the subclass's onValueChanged. An instance only hears saves after register.
 */
package com.cydera.ui.prefs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

public abstract class JsonPreference<P> {
    private SharedPreferences prefs;
    private Class<P> valueType;
    private Gson gson;
    private Context context;
    private String namespace, key;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            P value = load();
            if (value != null) {
                onValueChanged(value);
            }
        }
    };

    public JsonPreference(Context context, Class<P> valueType, String namespace, String key) {
        this.valueType = valueType;
        this.gson = new Gson();
        this.context = context;
        this.namespace = namespace;
        this.key = key;
        // The package name followed by that suffix is the file name Android uses for an app's
        // default preferences, so these values share that file.
        this.prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public JsonPreference<P> register() {
        context.registerReceiver(receiver, new IntentFilter(context.getPackageName() + namespace + "ACTION_INVALIDATE"));
        return this;
    }

    public JsonPreference<P> unregister() {
        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws, and the catch swallows
                // it, so calling unregister before register, or twice, is harmless.
                context.unregisterReceiver(receiver);
            } catch (Exception ignored) { }
        }
        return this;
    }

    // Stores the value as Base64-encoded JSON and notifies all registered instances.
    public void save(P value) {
        prefs.edit()
                .putString(context.getPackageName() + namespace + key, Base64.encodeToString(gson.toJson(value).getBytes(), Base64.DEFAULT))
                .commit();
        broadcastInvalidate();
    }

    public P load() {
        String json = prefs.getString(context.getPackageName() + namespace + key, null);
        if (json != null) {
            // Stored text that is not valid JSON for P makes Gson throw rather than return null.
            return gson.fromJson(new String(Base64.decode(json.getBytes(), Base64.DEFAULT)), valueType);
        }
        return null;
    }

    public P loadOrDefault(P defaultValue) {
        P value = load();
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    private void broadcastInvalidate() {
        context.sendBroadcast(new Intent(context.getPackageName() + namespace + "ACTION_INVALIDATE"));
    }

    public abstract void onValueChanged(P newValue);

    /**
     * Unregisters the receiver first; after this the instance can no longer save, load or register.
     */
    public void release() {
        unregister();
        context = null;
        prefs = null;
    }

}

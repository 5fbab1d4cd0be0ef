/*
 * Relays custom tabs service connect and disconnect events to a listener that it holds only
 * weakly, so the connection does not keep the listener alive.
 */
package com.cydera.chromer;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

@SuppressWarnings("unused")
public class CustomTabsConnection extends CustomTabsServiceConnection
{
    private WeakReference<ConnectionListener> listener;

    public CustomTabsConnection(ConnectionListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient service)
    {
        // If the listener has already been garbage-collected, the event is dropped.
        ConnectionListener listener = this.listener.get();

        if (listener != null)
        {
            listener.onConnected(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        ConnectionListener listener = this.listener.get();

        if (listener != null)
        {
            listener.onDisconnected();
        }
    }

    public interface ConnectionListener
    {
        void onConnected(CustomTabsClient service);

        void onDisconnected();
    }
}

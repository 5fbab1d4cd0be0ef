package com.cydera.chromer;

import android.content.ComponentName;

import java.lang.ref.WeakReference;

/**
 * Forwards service events to a listener held weakly, so the connection does not keep the listener
 * alive.
 */
@SuppressWarnings("unused")
public class CustomTabsConnection extends android.support.a.d
{
    private WeakReference<ConnectionListener> listener;

    public CustomTabsConnection(ConnectionListener listener)
    {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void a(ComponentName componentName, android.support.a.b_2 service)
    {
        // The listener may have been collected; events are then dropped silently.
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
        void onConnected(android.support.a.b_2 service);

        void onDisconnected();
    }
}

/*
 * Receives the billing-service binding result and keeps GoogleEcommerce's service field in step
 * with it. On connect it stores the interface, reloads purchases when cache.actual() is false,
 * then notifies onPurchases and onProducts. On disconnect it nulls service, so billing calls
 * return early until resume() rebinds.
 */
package com.cydera.ecommerce.google;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class GoogleServiceConnection implements ServiceConnection
{
    // global var
    final GoogleEcommerce ecommerce;

    GoogleServiceConnection(GoogleEcommerce ecommerce) {
        this.ecommerce = ecommerce;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        // initialize global service
        this.ecommerce.service = IInAppBillingService.Stub.asInterface(service);

        // verify actual cache
        if(!this.ecommerce.cache.actual())
            this.ecommerce.loadPurchases();

        // callback purchases
        if(this.ecommerce.callback != null)
            this.ecommerce.callback.onPurchases(this.ecommerce);

        // callback products
        if(this.ecommerce.callback != null)
            this.ecommerce.callback.onProducts(this.ecommerce);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.ecommerce.service = null;
    }
}

package com.cydera.flyperlink.advertise;

import android.app.Activity;

import com.cydera.advertise.AdIds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * One Google interstitial for a screen: load it ahead, show it when it is ready, and load the next
 * one for a later show. After release every call does nothing.
 */
public class InterstitialHelper {

    private InterstitialAd interstitial;

    public InterstitialHelper(final Activity activity) {
        interstitial = new InterstitialAd(activity);
    }

    public void setAdUnit(final String adUnit) {
        if (interstitial != null) {
            // Set the ad unit before the first load. After release the call is ignored.
            interstitial.setAdUnitId(adUnit);
        }
    }

    public void load() {
        if (interstitial == null) {
            return;
        }

        final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Every id in AdIds is registered as a test device on each request.
        for (String id : AdIds.ids) {
            adRequestBuilder.addTestDevice(id);
        }
        interstitial.loadAd(adRequestBuilder.build());
    }

    /**
     * An ad that has not loaded yet is not shown; a shown ad is spent, so the next one is loaded.
     */
    public void show() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
            // The next ad loads right away, so a later show has one ready.
            load();
        }
    }

    public void release() {
        // Dropping the ad makes every later call a no-op, and it is never recreated.
        interstitial = null;
    }
}

package com.cydera.advertise;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the banner and its Google ad view once an ad has loaded.
 */
public class GoogleAdListener extends AdListener {

    private final Banner banner;

    public GoogleAdListener(final Banner banner) {
        this.banner = banner;
    }

    /**
     * onAdFailedToLoad is not overridden, so a failed load leaves the banner hidden.
     */
    @Override
    public void onAdLoaded() {
        // The inner ad view and the banner itself both have to be visible for the ad to show.
        banner.googleAdView.setVisibility(View.VISIBLE);
        banner.setVisibility(View.VISIBLE);
    }
}

package com.cydera.advertise;

import android.view.View;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

/**
 * Shows the banner and its Amazon ad layout once an ad has loaded.
 */
public class AmazonAdListener implements AdListener {

    private final Banner banner;

    public AmazonAdListener(final Banner banner) {
        this.banner = banner;
    }

    /**
     * Only a loaded ad makes the banner visible. Until then the banner stays as it was.
     */
    @Override
    public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
        // The ad layout and the banner are both made visible. Either one alone would still hide
        // the ad.
        banner.amazonAdLayout.setVisibility(View.VISIBLE);
        banner.setVisibility(View.VISIBLE);
    }
}

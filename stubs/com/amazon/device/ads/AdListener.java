/*
 * Stand-in for Amazon's ads listener com.amazon.device.ads.AdListener: told when an ad has loaded.
 */
package com.amazon.device.ads;

public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties adProperties);
}

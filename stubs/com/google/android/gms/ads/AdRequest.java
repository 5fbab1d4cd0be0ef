/*
 * Stand-in for Google's ads class com.google.android.gms.ads.AdRequest and its Builder: one ad request.
 * No ad network is reached, so the test devices it is given are not kept.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

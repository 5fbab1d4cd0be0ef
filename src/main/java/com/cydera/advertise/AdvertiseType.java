package com.cydera.advertise;

/**
 * The ad provider a Banner loads from.
 */
public enum AdvertiseType {
    /**
     * Each provider has its own listener, GoogleAdListener or AmazonAdListener.
     */
    GOOGLE,
    AMAZON
}

/*
 * Stand-in for Amazon's ads class com.amazon.device.ads.AdTargetingOptions: the options of one ad request
 * (none are set by the app).
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}

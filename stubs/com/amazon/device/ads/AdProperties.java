/*
 * Stand-in for Amazon's ads class com.amazon.device.ads.AdProperties: what a loaded ad reports about itself.
 */
package com.amazon.device.ads;

public final class AdProperties {
}

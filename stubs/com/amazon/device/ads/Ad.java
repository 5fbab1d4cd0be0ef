/*
 * Stand-in for Amazon's ads interface com.amazon.device.ads.Ad: the ad that a listener hears about.
 */
package com.amazon.device.ads;

public interface Ad {
}

/*
 * Stand-in for Google's ads class com.google.android.gms.ads.AdSize: the app asks only for SMART_BANNER,
 * which AdView shows as a full-width block of one fixed height.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}

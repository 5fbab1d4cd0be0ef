/*
 * Stand-in for Amazon's ads class com.amazon.device.ads.AdRegistration: the process-wide app key and
 * logging switch.
 */
package com.amazon.device.ads;

public final class AdRegistration {

    static String appKey;
    static boolean logging;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}

package com.cydera.advertise;

/**
 * Device ids registered as test devices on every Google ad request; none are listed.
 */
public class AdIds {

    /**
     * Each id here is added with addTestDevice to every Google ad request built in this app.
     */
    public static final String[] ids = {};
}

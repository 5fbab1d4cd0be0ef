/*
 * Stand-in for Fabric's crash-reporting SDK (io.fabric.sdk.android), which can't be had here.
 * It starts nothing and reports nothing anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Each call gives a new instance, unlike Fabric's shared singleton.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}

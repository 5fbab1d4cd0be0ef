/*
 * Stand-in for Amazon's banner view com.amazon.device.ads.AdLayout. No ad network is reached: once
 * asked to load, it becomes a plain solid placeholder of its ad size and reports the ad loaded to its
 * listener on the main thread.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdLayout extends View implements Ad {

    private final AdSize adSize;
    private AdListener listener;

    public AdLayout(Context context, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        if (AdRegistration.logging) {
            Log.i(getClass().getName(), "AdLayout - placeholder ad for app key " + AdRegistration.appKey);
        }
        setBackgroundColor(Color.LTGRAY);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdLoaded(this, new AdProperties());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.getHeight() * density), heightMeasureSpec));
    }
}

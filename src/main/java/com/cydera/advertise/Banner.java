/*
 * Hosts one banner ad from either the Google or the Amazon ad SDK inside a frame layout. Callers
 * choose a provider with setType, build both ad views with init, and then call load, which
 * requests an ad only from the chosen provider. The container and both child views start GONE, and
 * nothing in this class makes them visible; each listener object is handed this banner instead.
 * resume and pause reach only the Google view, while destroy tears down both, so init must run
 * before any of these.
 */
package com.cydera.advertise;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Banner extends FrameLayout {

    /**
     * Amazon ad view created by init, centred at the size given by the banner dimension resources.
     */
    protected AdLayout amazonAdLayout;

    protected AdView googleAdView;

    /**
     * Provider that load requests from; load throws while it is still null.
     */
    protected AdvertiseType type;

    public Banner(final Context context) {
        this(context, null);
    }

    public Banner(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts GONE, so an empty container takes no space in the layout until something shows
        // it.
        setVisibility(GONE);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Banner(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setVisibility(GONE);
    }

    /**
     * Returns this so setType, init and load can be chained.
     */
    public Banner setType(final AdvertiseType type) {
        this.type = type;
        return this;
    }

    /**
     * Creates and adds both provider views whatever the type is, using the Google ad unit id and
     * the Amazon app key.
     */
    public Banner init(final String googleId, final String amazonId) {
        googleAdView = new AdView(getContext());
        googleAdView.setVisibility(GONE);
        googleAdView.setAdUnitId(googleId);
        // A smart banner together with the MATCH_PARENT width lets the Google view size itself to
        // the screen width.
        googleAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        googleAdView.setAdListener(new GoogleAdListener(this));

        final LayoutParams googleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        googleLayoutParams.gravity = Gravity.CENTER;
        addView(googleAdView, googleLayoutParams);

        // The Amazon app key is registered globally before the Amazon view is built, with SDK
        // logging switched on.
        AdRegistration.setAppKey(amazonId);
        AdRegistration.enableLogging(true);

        final Resources resources = getResources();
        // The R.bool.phone resource picks 320x50 on phones and 600x90 otherwise; the view's layout
        // size comes separately from the banner dimension resources.
        amazonAdLayout = new AdLayout(getContext(), resources.getBoolean(R.bool.phone) ? AdSize.SIZE_320x50 : AdSize.SIZE_600x90);
        amazonAdLayout.setVisibility(GONE);
        amazonAdLayout.setListener(new AmazonAdListener(this));

        final FrameLayout.LayoutParams amazonLayoutParams = new FrameLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.banner_width), resources.getDimensionPixelSize(R.dimen.banner_height));
        amazonLayoutParams.gravity = Gravity.CENTER;
        addView(amazonAdLayout, amazonLayoutParams);

        return this;
    }

    /**
     * init must already have run, because both views are used here without a null check.
     */
    public void load() {
        if (type == null) {
            throw new RuntimeException("Advertise type is not set.");
        }

        switch (type) {
            case GOOGLE:
                final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // Register every listed device id on the request
                for (String id : AdIds.ids) {
                    adRequestBuilder.addTestDevice(id);
                }
                googleAdView.loadAd(adRequestBuilder.build());
                break;
            case AMAZON:
                // Requests an Amazon ad with default, empty targeting options.
                amazonAdLayout.loadAd(new AdTargetingOptions());
                break;
        }
    }

    /**
     * Only the Google view takes part in resume and pause; the Amazon view is left alone.
     */
    public void resume() {
        googleAdView.resume();
    }

    public void pause() {
        googleAdView.pause();
    }

    public void destroy() {
        googleAdView.destroy();
        amazonAdLayout.destroy();
    }
}

package com.cydera.advertise;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void bannerShowsOnceItsAdHasLoaded() {
        for (AdvertiseType type : AdvertiseType.values()) {
            final Banner banner = new Banner(RuntimeEnvironment.getApplication()).setType(type).init("ad-unit", "app-key");
            final View ad = type == AdvertiseType.GOOGLE ? banner.googleAdView : banner.amazonAdLayout;
            assertEquals(View.GONE, banner.getVisibility());

            banner.load();
            assertEquals(View.GONE, banner.getVisibility());
            ShadowLooper.idleMainLooper();
            assertEquals(type.name(), View.VISIBLE, banner.getVisibility());
            assertEquals(type.name(), View.VISIBLE, ad.getVisibility());
            banner.destroy();
        }
    }
}

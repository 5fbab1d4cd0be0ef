/*
 * Checks that ThemeSettings built for a theme ID carries that ID, its style resource and its three
 * colours.
 */
package com.cydera.ui.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydera.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Colours are resolved with getColor before comparing, so settings must hold colour values,
     * not colour resource IDs.
     */
    private void assertColors(int themeId, int style, int primary, int primaryDark, int accent) {
        ThemeSettings settings = ThemeSettings.fromTheme(context, themeId);
        assertEquals(themeId, settings.themeId);
        assertEquals(style, settings.styleRes);
        assertEquals(context.getColor(primary), settings.primaryColor);
        assertEquals(context.getColor(primaryDark), settings.primaryDarkColor);
        assertEquals(context.getColor(accent), settings.accentColor);
    }

    @Test
    public void fromThemeReadsTheColoursOfTheThemeAskedFor() {
        // Theme 6 must give the blue style and its primary, dark and accent colours.
        assertColors(6, R.style.blue, R.color.primary_blue, R.color.primary_dark_blue, R.color.accent_blue);
    }
}

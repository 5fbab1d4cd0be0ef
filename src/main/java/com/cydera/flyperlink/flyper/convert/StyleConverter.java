package com.cydera.flyperlink.flyper.convert;

import com.cydera.bubble.OverlayWindow;
import com.cydera.ui.theme.ThemeSettings;

/**
 * Copies each style field into one theme field and back; toStyle reverses fromStyle field for
 * field, so changing one mapping means changing the other.
 */
public class StyleConverter {

    public static ThemeSettings fromStyle(OverlayWindow.Style style) {
        final ThemeSettings settings = new ThemeSettings();

        settings.accentColor = style.accentColor;
        settings.primaryColor = style.primaryColor;
        settings.primaryDarkColor = style.primaryDarkColor;
        settings.styleRes = style.themeRes;

        return settings;
    }

    public static OverlayWindow.Style toStyle(ThemeSettings settings) {
        final OverlayWindow.Style style = new OverlayWindow.Style();

        style.accentColor = settings.accentColor;
        style.primaryColor = settings.primaryColor;
        style.primaryDarkColor = settings.primaryDarkColor;
        style.themeRes = settings.styleRes;

        return style;
    }

}

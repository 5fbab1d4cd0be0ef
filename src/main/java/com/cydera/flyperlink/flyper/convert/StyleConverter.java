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

        // offsetX carries the accent colour, offsetY the primary colour and alpha the dark primary
        // colour.
        settings.accentColor = style.offsetX;
        settings.primaryColor = style.offsetY;
        settings.primaryDarkColor = style.alpha;
        settings.styleRes = style.themeRes;

        return settings;
    }

    public static OverlayWindow.Style toStyle(ThemeSettings settings) {
        final OverlayWindow.Style style = new OverlayWindow.Style();

        style.offsetX = settings.accentColor;
        style.offsetY = settings.primaryColor;
        style.alpha = settings.primaryDarkColor;
        style.themeRes = settings.styleRes;

        return style;
    }

}

/*
 * Parses an HTML string into styled text; on Android N and later, the legacy flag keeps the older
 * parsing behaviour.
 */
package com.cydera.ui.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class HtmlUtils {
    public static Spanned fromHtml(String html) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html);
    }
}

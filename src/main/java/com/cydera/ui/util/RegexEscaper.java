package com.cydera.ui.util;

import java.util.regex.Pattern;

public class RegexEscaper {
    /**
     * The text as a pattern that matches it literally.
     */
    public static String escapeRegex(String text) {
        // The text is wrapped in \Q...\E, so "a.b" matches only "a.b" and not "axb".
        return Pattern.quote(text);
    }
}

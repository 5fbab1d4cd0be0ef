package com.cydera.flyperlink.util;

import android.net.Uri;
import android.util.Patterns;

/**
 * Tells URLs from other text and derives hosts, titles and letters from them.
 */
public class UrlUtils {

    /**
     * Reads the text as a web address.
     *
     * @param text      the typed or shared text
     * @param addScheme whether an address typed without a scheme gets "http://"
     * @return the URL, or null when the text is not one (search text)
     */
    public static String parse(String text, boolean addScheme) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }

        text = text.trim();

        Uri uri = Uri.parse(text);

        if (uri.getScheme() != null && uri.getHost() != null && !text.contains(" ")) {
            return text;
        }

        // "hello world" fails the pattern and is search text, so the result is null.
        if (!Patterns.WEB_URL.matcher(text).matches()) {
            return null;
        }

        return addScheme ? "http://" + text : text;
    }

    /**
     * A web address with its scheme, or any other text with a scheme (mailto:, tel:, maps:) as
     * it is; null for text that is neither.
     */
    public static String normalize(String url) {
        String parsed = parse(url, true);

        if (parsed != null) {
            return parsed;
        }

        return url != null && !url.trim().contains(" ") && Uri.parse(url.trim()).getScheme() != null ? url.trim() : null;
    }

    /**
     * The host in lower case without a leading "www.", so that both forms of an address are one
     * host; null when the URL has none.
     */
    public static String getHost(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;

        if (host == null) {
            return null;
        }

        host = host.toLowerCase();

        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * The host when it is a domain name; null for an IP address or when the URL has no host.
     */
    public static String getDomain(String url) {
        String host = getHost(url);

        return host != null && !Patterns.IP_ADDRESS.matcher(host).matches() ? host : null;
    }

    /**
     * True when both are null or differ at most in a trailing slash.
     */
    public static boolean isSameUrl(String url, String other) {
        if (url == null || other == null) {
            return url == other;
        }

        // Only one trailing slash is removed. "a.org/" equals "a.org", but "a.org//" does not.
        return url.replaceFirst("/$", "").equals(other.replaceFirst("/$", ""));
    }

    /**
     * A title for a page that has none: its host, else the URL itself.
     */
    public static String titleFromUrl(String url) {
        String host = getHost(url);

        return host != null ? host : url;
    }

    /**
     * The first letter of the page's title in upper case, or an empty string.
     */
    public static String getLetter(String url) {
        String title = titleFromUrl(url);

        return title != null && title.length() > 0 ? title.substring(0, 1).toUpperCase() : "";
    }
}

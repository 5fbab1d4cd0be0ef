package com.cydera.flyperlink.adblock;

import android.content.Context;

import com.cydera.flyperlink.R;

import java.util.List;

/**
 * The list of links that open in an app (a store page in the store), read from raw/app_links:
 * each line is the start of such links. It is always on; the WebView does not load them.
 */
public class AppLinks {

    private static AppLinks instance;

    private final List<String> links;

    private AppLinks(Context context) {
        // The lines are read the same way as the ad-block list: trimmed, without blank lines or #
        // lines.
        this.links = AdblockList.readList(context, R.raw.app_links);
    }

    /**
     * Reads the list once, at the start of the app.
     */
    public static void setup(Context context) {
        getInstance(context);
    }

    public static synchronized AppLinks getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the shared instance holds no activity.
            instance = new AppLinks(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * True when the URL starts as a listed link does.
     */
    public boolean matches(String url) {
        if (url != null) {
            for (String link : this.links) {
                // This is a plain, case-sensitive prefix match. Scheme and host must be written
                // exactly as they appear in URLs.
                if (url.startsWith(link)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True for a request that the WebView does not load.
     */
    public boolean isBlocked(String url) {
        return matches(url);
    }
}

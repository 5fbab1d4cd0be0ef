package com.cydera.flyperlink.adblock;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cydera.flyperlink.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ad-block list: hosts of ads and trackers, read from raw/adblock_hosts. A listed host also
 * covers its subdomains.
 */
public class AdblockList {

    private static AdblockList instance;

    private final Set<String> hosts;

    private AdblockList(Context context) {
        // A set gives one lookup per domain level that matches checks.
        this.hosts = new HashSet<>(readList(context, R.raw.adblock_hosts));
    }

    /**
     * Reads the list once, at the start of the app.
     */
    public static void initialize(Context context) {
        getInstance(context);
    }

    /**
     * Synchronized, so two threads asking at once still read the list only once.
     */
    public static synchronized AdblockList getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the shared instance holds no activity.
            instance = new AdblockList(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * True when the URL's host or one of its parent domains is listed.
     */
    public boolean matches(String url) {
        String host = url != null ? Uri.parse(url).getHost() : null;

        while (host != null) {
            // Only the URL's host is lower-cased, so list lines must be written in lower case to
            // match.
            if (this.hosts.contains(host.toLowerCase())) {
                return true;
            }

            // This drops the first label. "a.ads.net" checks "a.ads.net", then "ads.net", then
            // "net", then stops.
            host = host.indexOf('.') >= 0 ? host.substring(host.indexOf('.') + 1) : null;
        }

        return false;
    }

    /**
     * True for a request that the WebView does not load.
     */
    public boolean isBlocked(String url) {
        return matches(url);
    }

    /**
     * The lines of a raw list, without blank lines and # comments.
     */
    static List<String> readList(Context context, int resource) {
        List<String> lines = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resource)))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            // Lines read before the error are kept. A list that fails to open gives an empty list.
            Log.e(AdblockList.class.getName(), "List could not be read.", e);
        }

        return lines;
    }
}

package com.cydera.flyperlink.script;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ScriptBridge {

    /**
     * Name under which this bridge is meant to be exposed to page scripts.
     */
    public static final String INTERFACE = "Flyperlink";

    private Listener listener;

    public ScriptBridge(Listener listener) {
        this.listener = listener;
    }

    /**
     * Called from page JavaScript; null or empty URLs are dropped, as are calls when there is no
     * listener.
     */
    @JavascriptInterface
    public void select(String url) {
        if (this.listener != null && !TextUtils.isEmpty(url)) {
            this.listener.onSelect(url);
        }
    }

    @JavascriptInterface
    public void option(String url) {
        if (this.listener != null && !TextUtils.isEmpty(url)) {
            this.listener.onOption(url);
        }
    }

    /**
     * Reads a raw resource into one string, with its lines joined without line breaks
     * @param context Context
     * @param resource Resource id
     * @return Script, or null when the context is null or reading fails
     */
    public static String getScript(Context context, int resource) {
        if (context != null) {
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(resource)))) {
                final StringBuilder total = new StringBuilder();
                // Line breaks are dropped, so a line ending in a // comment swallows the next line
                // of script.
                String line = reader.readLine();
                while (line != null) {
                    total.append(line);
                    line = reader.readLine();
                }
                return total.toString();
            } catch (IOException e) {}
        }

        return null;
    }

    public interface Listener {

        void onSelect(String url);

        void onOption(String url);

    }

}

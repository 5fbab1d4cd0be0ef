/*
 * Stand-in for the app's analytics service, which can't be had here: it keeps the calls that the
 * screens make and writes each screen view or event to the log instead of sending it.
 */
package com.cydera.flyperlink.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class Analytics {

    private static final String TAG = "Analytics";

    public static void track(AnalyticsBuilder builder) {
        trackScreen(builder);
    }

    public static void track(AnalyticsEventBuilder builder) {
        trackEvent(builder);
    }

    public static void send(AnalyticsBuilder builder) {
        trackScreen(builder);
    }

    public static void trackScreen(AnalyticsBuilder builder) {
        Log.d(TAG, "screen " + builder.screen);
    }

    public static void trackEvent(AnalyticsEventBuilder builder) {
        Log.d(TAG, "event " + builder.category + "/" + builder.action);
    }

    public static class AnalyticsBuilder {

        private String screen;

        public AnalyticsBuilder setContext(Context context) {
            // the log needs no context
            return this;
        }

        public AnalyticsBuilder setApplication(Application application) {
            return setContext(application);
        }

        public AnalyticsBuilder setScreen(String screen) {
            this.screen = screen;
            return this;
        }

        public AnalyticsBuilder setScreenName(String screen) {
            return setScreen(screen);
        }

        public AnalyticsBuilder setName(String screen) {
            return setScreen(screen);
        }
    }

    public static class AnalyticsEventBuilder {

        private String category;
        private String action;

        public AnalyticsEventBuilder setContext(Context context) {
            // the log needs no context
            return this;
        }

        public AnalyticsEventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public AnalyticsEventBuilder setAction(String action) {
            this.action = action;
            return this;
        }
    }
}

package com.cydera.flyperlink.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.cydera.flyperlink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds and starts the intents that hand a URL to other apps. An intent that opens a URL in
 * another app leaves this app out, as this app handles web links itself.
 */
public class IntentUtils {

    public static void start(Context context, Intent intent) {
        start(context, intent, 0);
    }

    /**
     * Starts the intent with the flags added; an intent that no app takes is logged and dropped.
     */
    public static void start(Context context, Intent intent, int flags) {
        if (context == null || intent == null) {
            return;
        }

        try {
            // addFlags changes the caller's intent as well.
            context.startActivity(intent.addFlags(flags));
        } catch (ActivityNotFoundException e) {
            Log.e(IntentUtils.class.getName(), "No app for " + intent, e);
        }
    }

    public static Intent createShareIntent(Context context, String url) {
        return Intent.createChooser(new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, url), context.getString(R.string.action_share));
    }

    /**
     * A chooser of the other apps that open the URL.
     */
    public static Intent createViewIntent(Context context, String url) {
        List<Intent> intents = getIntents(context, url, null);

        // With no other app, a plain view intent is left for the system to resolve. Otherwise
        // there is always a chooser, even for a single app.
        return intents.isEmpty() ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : createChooser(context, intents);
    }

    /**
     * The URL in another app: the only one that opens it, else a chooser.
     */
    public static Intent createUrlIntent(Context context, String url) {
        // Unlike createViewIntent, a single app is opened directly, without a chooser.
        return getIntent(context, getIntents(context, url, null), url);
    }

    /**
     * The URL in the given package (the backup browser) when it is installed, else in another app.
     */
    public static Intent createPackageIntent(Context context, String packageName, String url) {
        if (packageName != null) {
            try {
                // This throws NameNotFoundException when the package is not installed.
                context.getPackageManager().getPackageInfo(packageName, 0);

                return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: any other app
            }
        }

        return createUrlIntent(context, url);
    }

    /**
     * The URL in an app that is no browser (a store link in the store); when there is none, in
     * the given package.
     */
    public static Intent getAppIntent(Context context, String packageName, String url) {
        List<String> browsers = new ArrayList<>();

        for (ResolveInfo info : Browsers.queryApps(context)) {
            browsers.add(info.activityInfo.packageName);
        }

        // Leaving out every browser keeps only apps that claim this particular URL, such as a
        // store app for a store link.
        List<Intent> intents = getIntents(context, url, browsers);

        return intents.isEmpty() ? createPackageIntent(context, packageName, url) : getIntent(context, intents, url);
    }

    /**
     * A maps: link ("maps:?q=place") as a map search, in a maps app or else the given package.
     */
    public static Intent getMapIntent(Context context, String packageName, String url) {
        return getAppIntent(context, packageName, "https://maps.google.com/maps?" + url.replaceFirst("^maps:[/?]*", ""));
    }

    private static List<Intent> getIntents(Context context, String url, List<String> excluded) {
        List<Intent> intents = new ArrayList<>();

        for (String packageName : Browsers.getPackages(context, url)) {
            if (excluded == null || !excluded.contains(packageName)) {
                // Each intent is bound to one package, so it opens only there.
                intents.add(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(packageName));
            }
        }

        return intents;
    }

    private static Intent getIntent(Context context, List<Intent> intents, String url) {
        if (intents.isEmpty()) {
            // With no other app, the system resolves a plain view intent itself.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        return intents.size() == 1 ? intents.get(0) : createChooser(context, intents);
    }

    private static Intent createChooser(Context context, List<Intent> intents) {
        // This removes the first intent from the list, so callers must pass a list they no longer
        // need. The first intent's package leads the chooser, and the rest follow as initial
        // intents.
        Intent first = intents.remove(0);

        return Intent.createChooser(first, context.getString(R.string.action_open_with))
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
    }
}

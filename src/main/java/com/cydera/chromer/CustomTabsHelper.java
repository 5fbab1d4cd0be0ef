/*
 * Static helpers that bind and unbind a custom tabs service and open a URI in a given browser
 * package. When no package is given, or starting the activity throws, a caller-supplied opener is
 * used instead.
 */
package com.cydera.chromer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

@SuppressWarnings("unused")
public class CustomTabsHelper
{
    public static boolean bind(Context context, String packageName, CustomTabsServiceConnection connection)
    {
        // Logs and returns false for the first null argument instead of throwing.
        if (context == null)
        {
            Log.e("Chromer", "Context was null at binding.");
        }
        else if (packageName == null)
        {
            Log.e("Chromer", "Package was null at binding.");
        }
        else if (connection == null)
        {
            Log.e("Chromer", "Connection was null at binding.");
        }
        else
        {
            return CustomTabsClient.bindCustomTabsService(context, packageName, connection);
        }

        return false;
    }

    public static void unbind(Context context, CustomTabsServiceConnection connection)
    {
        if (context != null && connection != null)
        {
            // Errors from unbinding, such as a connection that was never bound, are swallowed.
            try
            {
                context.unbindService(connection);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public static void open(Activity activity, String packageName, Intent intent, Bundle extras, Uri uri, FallbackOpener opener)
    {
        if (activity == null)
        {
            Log.e("Chromer", "Activity was null at open.");
        }
        else if (packageName == null)
        {
            Log.e("Chromer", "Package was null at open.");

            if (opener != null)
            {
                opener.openUri(activity, uri);
            }
        }
        else
        {
            // The caller's intent is changed in place: it is pinned to the package and kept out of
            // the history stack.
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            try
            {
                // extras is passed as the start options bundle, not as intent extras.
                activity.startActivity(intent.setData(uri), extras);
            }
            catch (Exception ignored)
            {
                // Any failure to start, such as no matching activity, goes to the fallback if one
                // is set.
                if (opener != null)
                {
                    opener.openUri(activity, uri);
                }
            }
        }
    }

    public interface FallbackOpener
    {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * Gives extraCallback an empty body for subclasses to inherit.
     */
    public static abstract class CustomTabsCallbackAdapter extends CustomTabsCallback
    {
        @Override
        public void extraCallback(String callbackName, Bundle args)
        {
        }
    }
}

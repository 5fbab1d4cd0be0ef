/*
 * Opens the system settings screen for one app's details, falling back to the general app list if
 * that launch throws. FLAG_ACTIVITY_NEW_TASK allows both launches from a non-Activity context. An
 * exception from the fallback launch reaches the caller.
 */
package com.cydera.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppDetailsOpener {
    public static void openAppDetails(Context context, String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

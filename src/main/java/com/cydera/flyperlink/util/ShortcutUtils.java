package com.cydera.flyperlink.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

/**
 * Puts shortcuts on the home screen.
 */
public class ShortcutUtils {

    /**
     * Asks the launcher for a shortcut that starts the intent; an intent without an action gets
     * ACTION_VIEW, as launchers require one.
     */
    public static boolean createShortcut(Context context, Intent intent, String title, Bitmap icon) {
        // This sets the action on the caller's intent itself.
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_VIEW);
        }

        // The shortcut id is the intent's URI, so the same intent always gives the same id.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, intent.toUri(0))
                .setIntent(intent)
                .setShortLabel(title)
                .setIcon(IconCompat.createWithBitmap(icon))
                .build();

        // Returns false when the launcher does not support pinned shortcuts.
        return ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}

package com.cydera.flyperlink.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;

/**
 * Hands files to the system's download manager.
 */
public class DownloadUtils {

    /**
     * Endings of links that are downloaded rather than opened.
     */
    public static final String[] extensions = {
            ".apk", ".zip", ".rar", ".7z", ".gz", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
            ".mp3", ".ogg", ".wav", ".mp4", ".avi", ".mkv", ".exe", ".dmg"
    };

    /**
     * Downloads the URL into the public Downloads folder, with a notification while it runs and
     * when it is done.
     */
    public static void download(Context context, String url) {
        // A null context or URL does nothing.
        if (context == null || url == null) {
            return;
        }

        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));

            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } catch (Exception e) {
            // no storage permission or no external storage
            Log.e(DownloadUtils.class.getName(), "Download failed: " + url, e);
        }
    }
}

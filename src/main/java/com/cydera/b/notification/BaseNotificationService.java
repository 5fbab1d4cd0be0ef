/*
 * Runs as a started, unbound foreground service that owns a set of overlay windows keyed by a long
 * id and drives them from intents. onStartCommand reads an action and an id extra, then dispatches
 * to obtainController, showWindow, showWindowWithData, setWindowData, closeWindow, closeAll or
 * destroyWindow, which all share the controllers map. Subclasses build each window in
 * createController and fill the foreground notification in buildNotification. The static show,
 * sendData and close helpers build the matching intents for callers. Several handlers call
 * stopSelf when the map is null or empty, and onDestroy destroys any windows left and sets the map
 * to null.
 */
package com.cydera.b.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import androidx.core.app.NotificationCompat;

import com.cydera.bubble.OverlayWindow;

import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseNotificationService extends Service {

    protected NotificationManager notificationManager;
    /**
     * Created in onCreate and set to null in onDestroy, which is why each handler checks for null
     * before using it.
     */
    protected ConcurrentHashMap<Long, OverlayWindow> controllers;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service with intents; they cannot bind
        // to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize runs before the manager and map are assigned, so an override must not use
        // notificationManager or controllers.
        initialize();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        controllers = new ConcurrentHashMap<>();

        // The builder is preset to minimum priority, ongoing and not auto-cancelled, then handed
        // to the subclass's buildNotification for its content before being shown as foreground
        // notification 1.
        startForeground(1, buildNotification(new NotificationCompat.Builder(getApplicationContext())
                .setPriority(Notification.PRIORITY_MIN)
                .setAutoCancel(false)
                .setOngoing(true)).build());
    }

    /**
     * Empty hook for subclasses, called at the start of onCreate.
     */
    public void initialize() { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service, so there is nothing
        // to dispatch.
        if (intent == null) return START_STICKY;

        String action = intent.getAction();
        // A missing id extra reads as 0, so an action sent without an id addresses window 0.
        long id = intent.getLongExtra("com.cydera.flyper.ID", 0);

        if (action == null) return super.onStartCommand(intent, flags, startId);

        if ("com.cydera.flyper.CREATE".equals(action)) {
            obtainController(id);
        } else if ("com.cydera.flyper.SHOW".equals(action)) {
            showWindow(id);
        } else if ("com.cydera.flyper.SHOW_UPDATE".equals(action)) {
            showWindowWithData(id, intent.getParcelableExtra("com.cydera.flyper.DATA"));
        } else if ("com.cydera.flyper.UPDATE".equals(action)) {
            setWindowData(id, intent.getParcelableExtra("com.cydera.flyper.DATA"));
        } else if ("com.cydera.flyper.CLOSE".equals(action)) {
            closeWindow(id, intent.getBooleanExtra("com.cydera.flyper.DESTROY", false));
        } else if ("com.cydera.flyper.CLOSE_ALL".equals(action)) {
            closeAll();
        } else if ("com.cydera.flyper.DESTROY".equals(action)) {
            destroyWindow(id);
        }
        // Every handled action still returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change is forwarded to every window so that each can handle it.
        if (controllers == null || controllers.isEmpty()) return;
        for (OverlayWindow controller : controllers.values()) {
            controller.handleConfigChange(newConfig);
        }
    }

    /**
     * Returns the live window for the id, creating and storing a new one when the id is absent or
     * its window is destroyed. It returns null when the service has been destroyed or the overlay
     * permission is missing. Example: if id 5 maps to a destroyed window, createController(5) runs
     * and its result is stored over the old entry.
     */
    protected OverlayWindow obtainController(long id) {
        if (controllers == null) {
            // A null map means onDestroy has already run, so the service stops instead of building
            // a window.
            stopSelf();
            return null;
        }
        // A live window under the same id is kept, so no second one is left on screen beside it.
        OverlayWindow overlayWindow = controllers.get(id);
        if (overlayWindow != null && !overlayWindow.isDestroyed()) return overlayWindow;
        try {
            overlayWindow = createController(id);
        } catch (Exception e) {
            // Creation fails without the overlay permission; send the user to grant it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return null;
            } else {
                // A failure while the permission is granted, or below API 23 where it is not
                // checked here, goes back to the caller.
                throw e;
            }
        }

        // Only a destroyed window can be under the same id here; it is replaced in the map.
        controllers.put(id, overlayWindow);
        return overlayWindow;
    }

    protected void showWindow(long id) {
        if (controllers == null) {
            stopSelf();
            return;
        }

        OverlayWindow overlayWindow = controllers.get(id);
        // obtainController runs only when the map has no entry; an entry that is present is shown
        // directly.
        if (overlayWindow == null) overlayWindow = obtainController(id);
        if (overlayWindow != null) overlayWindow.show();
    }

    protected void showWindowWithData(long id, Parcelable parcelable) {
        if (controllers == null) {
            stopSelf();
            return;
        }
        OverlayWindow overlayWindow = controllers.get(id);
        if (overlayWindow == null) overlayWindow = obtainController(id);
        if (overlayWindow != null) {
            // State is restored before show, so the window appears with the new data.
            overlayWindow.restoreState(parcelable);
            overlayWindow.show();
        }
    }

    protected void setWindowData(long id, Parcelable parcelable) {
        // Unlike the show paths, an update never creates a window. An unknown id is ignored, and
        // an empty map stops the service.
        if (controllers == null || controllers.isEmpty()) {
            stopSelf();
            return;
        }

        OverlayWindow overlayWindow = controllers.get(id);
        if (overlayWindow != null) overlayWindow.restoreState(parcelable);
    }

    protected void closeWindow(long id, boolean destroy) {
        if (controllers == null || controllers.isEmpty()) {
            stopSelf();
            return;
        }

        OverlayWindow overlayWindow = controllers.get(id);
        if (overlayWindow != null) {
            // With destroy set, the window gets setDestroyOnHide(true) and setAutoShow(true)
            // before hide; without it, the window is only hidden.
            if (destroy) {
                overlayWindow.setAutoShow(true);
                overlayWindow.setDestroyOnHide(true);
            }
            overlayWindow.hide();
        }
    }

    protected void closeAll() {
        if (controllers == null || controllers.isEmpty()) {
            stopSelf();
            return;
        }

        for (OverlayWindow overlayWindow : controllers.values()) {
            overlayWindow.setAutoShow(true);
            overlayWindow.setDestroyOnHide(true);

            // Windows in state 3 or 1 go through hide, where the destroy-on-hide flag set above
            // applies; windows in any other state are destroyed at once.
            if (overlayWindow.getState() == 3
                    || overlayWindow.getState() == 1)
                overlayWindow.hide();
            else
                overlayWindow.destroy();
        }
    }

    protected void destroyWindow(long id) {
        if (controllers == null || controllers.isEmpty()) {
            stopSelf();
            return;
        }

        OverlayWindow overlayWindow = controllers.get(id);
        // The id is removed even when its entry is missing or already destroyed, so the map never
        // keeps a stale id.
        if (overlayWindow != null && !overlayWindow.isDestroyed()) {
            overlayWindow.destroy();
        }
        controllers.remove(id);

        // Removing the last window ends the service.
        if (controllers.isEmpty()) stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any windows still open are destroyed before the map is dropped.
        if (controllers != null && !controllers.isEmpty()) {
            for (OverlayWindow overlayWindow : controllers.values()) {
                overlayWindow.destroy();
            }
        }

        stopForeground(true);

        notificationManager = null;
        // With the map null, later handler calls stop the service instead of touching windows.
        controllers = null;
    }

    /**
     * Builds a new window for the id. It may throw when overlays are not allowed, and
     * obtainController handles that case.
     */
    public abstract OverlayWindow createController(long id);

    /**
     * Receives the builder preset in onCreate and must return it with the subclass's content; the
     * result becomes the foreground notification.
     */
    public abstract NotificationCompat.Builder buildNotification(NotificationCompat.Builder notification);

    /**
     * Sends SHOW_UPDATE, which creates the window if needed, gives it the data and shows it.
     */
    public static void show(Context context, Class<? extends BaseNotificationService> clazz, long id, Parcelable parcelable) {
        context.startService(new Intent(context, clazz)
                .setAction("com.cydera.flyper.SHOW_UPDATE")
                .putExtra("com.cydera.flyper.ID", id)
                .putExtra("com.cydera.flyper.DATA", parcelable));
    }

    /**
     * Sends UPDATE, whose data reaches only a window that already exists for the id.
     */
    public static void sendData(Context context, Class<? extends BaseNotificationService> clazz, long id, Parcelable parcelable) {
        context.startService(new Intent(context, clazz)
                .setAction("com.cydera.flyper.UPDATE")
                .putExtra("com.cydera.flyper.ID", id)
                .putExtra("com.cydera.flyper.DATA", parcelable));
    }

    /**
     * Sends CLOSE. With destroy true, the window is set to destroy itself when hidden.
     */
    public static void close(Context context, Class<? extends BaseNotificationService> clazz, long id, boolean destroy) {
        context.startService(new Intent(context, clazz)
                .setAction("com.cydera.flyper.CLOSE")
                .putExtra("com.cydera.flyper.ID", id)
                .putExtra("com.cydera.flyper.DESTROY", destroy));
    }
}

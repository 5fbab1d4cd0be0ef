/*
 * Runs an overlay service that supplies configured builders for its bubble elements and for its
 * ongoing notification. The elements are a draggable head, a trash drop target and a web drop
 * target, which can be switched off. initialize loads web and head preferences from JSON-backed
 * holders and keeps the fields current through their change callbacks. Every builder method
 * dereferences webPrefs or headPrefs, so initialize must have run before any builder is requested.
 * The icon and action builder hooks return null here, and onDestroy unregisters and releases both
 * holders.
 */
package com.cydera.flyperlink.flyper.service;

import android.app.PendingIntent;
import android.content.Intent;
import androidx.core.app.NotificationCompat;

import com.cydera.bubble.DragContainer;
import com.cydera.bubble.DraggableView;
import com.cydera.bubble.OrientedBubble;
import com.cydera.bubble.OverlayWindow;
import com.cydera.bubble.SnapBubble;
import com.cydera.b.notification.ManagedNotificationService;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.flyper.ChromeFlyer;
import com.cydera.flyperlink.flyper.TrashFlyer;
import com.cydera.flyperlink.flyper.WebFlyer;
import com.cydera.flyperlink.flyper.convert.StyleConverter;
import com.cydera.flyperlink.preferences.HeadPreferences;
import com.cydera.flyperlink.preferences.WebPreferences;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.theme.ThemeSettings;

public class ChromeService extends ManagedNotificationService {

    protected WebPreferences webPrefs;

    protected JsonPreference<WebPreferences> webPrefsHolder;

    protected HeadPreferences headPrefs;

    protected JsonPreference<HeadPreferences> headPrefsHolder;

    @Override
    public void initialize() {
        // The anonymous subclass overrides onValueChanged so that a later change to the stored web
        // preferences replaces webPrefs; builders created after the change read the new value.
        webPrefsHolder = new JsonPreference<WebPreferences>(this, WebPreferences.class, ".WebPreferences", "v1") {

            @Override
            public void onValueChanged(WebPreferences value) {
                webPrefs = value;
            }
        };

        webPrefsHolder.register();

        // Sets the initial value before any builder can read the field, falling back to the
        // defaults built from this context.
        webPrefs = webPrefsHolder.loadOrDefault(WebPreferences.getDefault(this));

        headPrefsHolder = new JsonPreference<HeadPreferences>(this, HeadPreferences.class, ".HeadPreferences", "v3") {

            @Override
            public void onValueChanged(HeadPreferences value) {
                headPrefs = value;
            }
        };

        headPrefsHolder.register();

        headPrefs = headPrefsHolder.loadOrDefault(HeadPreferences.getDefault(this));
    }

    @Override
    public void onDestroy() {
        // Both holders are released after the superclass teardown; each is unregistered before it
        // is released.
        super.onDestroy();

        webPrefsHolder.unregister();
        webPrefsHolder.release();

        headPrefsHolder.unregister();
        headPrefsHolder.release();
    }

    @Override
    public DragContainer.ContainerBuilder createContentBuilder(long identifier) {
        final int size = getIconSize();

        // The head starts at the screen's right edge, and its Y is random within the middle half
        // of the screen: for a height of 2000 px that is 500 + 1000 × random, a value in [500,
        // 1500). hiddenRatio converts the offset percentage to a fraction, so an offset of 30
        // becomes 0.3.
        return (DragContainer.ContainerBuilder) new ChromeFlyer.ChromeFlyerFactory(this).setWidth(size).setHeight(size)
                .setX(OverlayWindow.DisplayUtils.getScreenWidth(getApplicationContext()))
                .setY((int) (OverlayWindow.DisplayUtils.getScreenHeight(getApplicationContext()) * 0.25f +
                        (OverlayWindow.DisplayUtils.getScreenHeight(getApplicationContext()) * 0.5f) * Math.random()))
                .setUseOverlayType(this.webPrefs.isLockscreen())
                .setTapScale(0.8f)
                .setHiddenRatio(this.headPrefs.getOffset() / 100f);
    }

    @Override
    public SnapBubble.Builder createIconBuilder(long identifier) {
        return null;
    }

    @Override
    public OrientedBubble.Builder createActionBuilder(long identifier) {
        return null;
    }

    @Override
    public DraggableView.ViewBuilder createSecondaryBuilder(long identifier) {
        // Drop targets are 1.3 times the head size with the result truncated, so a 100 px icon
        // gives 130 px.
        final int width = (int) (getIconSize() * 1.3f);

        // Only the trash target accepts flings (threshold 0.1); its anchor Y of -2 differs from
        // the web target's -1.
        return (DraggableView.ViewBuilder) new TrashFlyer.TrashFlyerFactory(this).setAnchorX(-3).setAnchorY(-2)
                .setScale(0.1f).setDragThreshold(0.4f).setFlingThreshold(0.1f).setAcceptsFlings(true)
                .setUseOverlayType(this.webPrefs.isLockscreen())
                .setWidth(width).setHeight(width);
    }

    @Override
    public DraggableView.ViewBuilder createPrimaryBuilder(long identifier) {
        // A quick value of 3 removes the primary (web) drop target entirely.
        if (this.webPrefs.getQuick() == 3) return null;

        final int width = (int) (getIconSize() * 1.3f);

        return (DraggableView.ViewBuilder) new WebFlyer.WebFlyerFactory(this).setAnchorX(-3).setAnchorY(-1)
                .setScale(0.1f).setDragThreshold(0.4f)
                .setUseOverlayType(this.webPrefs.isLockscreen())
                .setWidth(width).setHeight(width);
    }

    @Override
    public NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder) {
        // Tapping the notification starts this same service with the CLOSE_ALL action. Request
        // code 0 together with FLAG_CANCEL_CURRENT replaces any earlier pending intent for it.
        return builder.setContentTitle(getString(R.string.app))
                .setContentText(getString(R.string.app_close_all))
                .setColor(ThemeSettings.fromTheme(this, 6).primaryColor)
                .setSmallIcon(R.mipmap.ic_close_white_24dp)
                .setContentIntent(
                        PendingIntent.getService(this, 0,
                                new Intent(this, ChromeService.class).setAction("com.cydera.flyper.CLOSE_ALL"),
                                PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    public OverlayWindow.Style createStyle(long identifier) {
        // The overlay style is built from theme index 18 and mapped field by field through
        // StyleConverter.
        return StyleConverter.toStyle(ThemeSettings.fromTheme(getApplicationContext(), 18));
    }

    public int getIconSize() {
        // Starts from the medium size, so any size value other than 0, 1 or 2 (for example 5) also
        // yields size_m.
        int size = getResources().getDimensionPixelSize(R.dimen.size_m);

        switch (this.webPrefs.getSize()) {
            case 0:
                size = getResources().getDimensionPixelSize(R.dimen.size_s);
                break;
            case 1:
                size = getResources().getDimensionPixelSize(R.dimen.size_m);
                break;
            case 2:
                size = getResources().getDimensionPixelSize(R.dimen.size_l);
                break;
            default:
                break;
        }

        return size;
    }
}

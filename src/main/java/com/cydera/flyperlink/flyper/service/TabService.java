/*
 * Runs an overlay service like ChromeService, but its head is a tab, and it also builds a popup of
 * tabs and a full-screen tab window. initialize loads web, head and popup preferences from
 * JSON-backed holders, and each holder's change callback keeps its field current. The web mode
 * decides which extra elements exist: mode 0 yields only the tab window, mode 1 only the popup,
 * and any other mode both. Every builder reads these preference fields, so initialize must come
 * before any builder request, and onDestroy unregisters and releases all three holders.
 */
package com.cydera.flyperlink.flyper.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.ViewGroup;
import androidx.core.app.NotificationCompat;

import com.cydera.bubble.DragContainer;
import com.cydera.bubble.DraggableView;
import com.cydera.bubble.OrientedBubble;
import com.cydera.bubble.OverlayWindow;
import com.cydera.bubble.SnapBubble;
import com.cydera.b.notification.ManagedNotificationService;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.flyper.FlyperTabWindow;
import com.cydera.flyperlink.flyper.HeadTab;
import com.cydera.flyperlink.flyper.PopupTabs;
import com.cydera.flyperlink.flyper.TrashFlyer;
import com.cydera.flyperlink.flyper.WebFlyer;
import com.cydera.flyperlink.flyper.convert.StyleConverter;
import com.cydera.flyperlink.preferences.HeadPreferences;
import com.cydera.flyperlink.preferences.PopupPreferences;
import com.cydera.flyperlink.preferences.WebPreferences;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.theme.ThemeSettings;

public class TabService extends ManagedNotificationService {

    protected WebPreferences webPrefs;

    protected JsonPreference<WebPreferences> webPrefsHolder;

    protected HeadPreferences headPrefs;

    protected JsonPreference<HeadPreferences> headPrefsHolder;

    protected PopupPreferences popupPrefs;

    protected JsonPreference<PopupPreferences> popupPrefsHolder;

    @Override
    public void initialize() {
        // Later changes to the stored web preferences replace webPrefs through this callback, so
        // lockscreen, mode, quick and size are read fresh by each new builder.
        webPrefsHolder = new JsonPreference<WebPreferences>(this, WebPreferences.class, ".WebPreferences", "v1") {

            @Override
            public void onValueChanged(WebPreferences value) {
                webPrefs = value;
            }
        };

        webPrefsHolder.register();

        webPrefs = webPrefsHolder.loadOrDefault(WebPreferences.getDefault(this));

        headPrefsHolder = new JsonPreference<HeadPreferences>(this, HeadPreferences.class, ".HeadPreferences", "v3") {

            @Override
            public void onValueChanged(HeadPreferences value) {
                headPrefs = value;
            }
        };

        headPrefsHolder.register();

        headPrefs = headPrefsHolder.loadOrDefault(HeadPreferences.getDefault(this));

        // Popup preferences are used only for the popup's width and height in createIconBuilder.
        popupPrefsHolder = new JsonPreference<PopupPreferences>(this, PopupPreferences.class, ".PopupPreferences", "v1") {

            @Override
            public void onValueChanged(PopupPreferences value) {
                popupPrefs = value;
            }
        };

        popupPrefsHolder.register();

        popupPrefs = popupPrefsHolder.loadOrDefault(PopupPreferences.getDefault(this));
    }

    @Override
    public void onDestroy() {
        // Each of the three holders is unregistered and then released after the superclass
        // teardown.
        super.onDestroy();

        webPrefsHolder.unregister();
        webPrefsHolder.release();

        headPrefsHolder.unregister();
        headPrefsHolder.release();

        popupPrefsHolder.unregister();
        popupPrefsHolder.release();
    }

    @Override
    public DragContainer.ContainerBuilder createContentBuilder(long identifier) {
        final int size = getIconSize();

        // Places the head at the right screen edge with a random Y inside the middle half: with a
        // 2000 px screen, Y falls in [500, 1500). An offset of 40 gives a hidden ratio of 0.4.
        return (DragContainer.ContainerBuilder) new HeadTab.HeadTabFactory(this).setWidth(size).setHeight(size)
                .setX(OverlayWindow.DisplayUtils.getScreenWidth(getApplicationContext()))
                .setY((int) (OverlayWindow.DisplayUtils.getScreenHeight(getApplicationContext()) * 0.25f +
                        (OverlayWindow.DisplayUtils.getScreenHeight(getApplicationContext()) * 0.5f) * Math.random()))
                .setUseOverlayType(this.webPrefs.isLockscreen())
                .setTapScale(0.8f)
                .setHiddenRatio(this.headPrefs.getOffset() / 100f);
    }

    @Override
    public SnapBubble.Builder createIconBuilder(long identifier) {
        // Mode 0 means no popup is built, so only the window from createActionBuilder remains;
        // every other mode, including unexpected values, builds the popup.
        switch (this.webPrefs.getMode()) {
            case 0:
                return null;
            default:
                // The popup's starting size comes from popupPrefs, and it is resizable, focusable
                // and pass-through with animation skipped.
                return (SnapBubble.Builder) new PopupTabs.PopupTabsFactory(this).setResizable(true).setWidth(this.popupPrefs.getWidth()).setHeight(this.popupPrefs.getHeight())
                    .setUseOverlayType(this.webPrefs.isLockscreen())
                    .setFocusable(true).setSkipAnimation(true).setPassThrough(true);
        }
    }

    @Override
    public OrientedBubble.Builder createActionBuilder(long identifier) {
        // Mirror of createIconBuilder: mode 1 drops the window, so mode 1 leaves only the popup,
        // while modes such as 2 build both elements.
        switch (this.webPrefs.getMode()) {
            case 1:
                return null;
            default:
                // MATCH_PARENT for width and height is passed straight to the factory.
                return (OrientedBubble.Builder) new FlyperTabWindow.FlyperTabWindowFactory(this).setWidth(ViewGroup.LayoutParams.MATCH_PARENT).setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setUseOverlayType(this.webPrefs.isLockscreen())
                        .setFocusable(true).setAdjustForKeyboard(true).setPassThrough(true).setSkipAnimation(true);
        }
    }

    @Override
    public DraggableView.ViewBuilder createSecondaryBuilder(long identifier) {
        // The trash target is 1.3 times the icon size and truncated to int, so a 96 px icon gives
        // 124 px.
        final int width = (int) (getIconSize() * 1.3f);

        // Anchored at X -3 and Y -2, the trash target is the only one that accepts flings, with a
        // fling threshold of 0.1.
        return (DraggableView.ViewBuilder) new TrashFlyer.TrashFlyerFactory(this).setAnchorX(-3).setAnchorY(-2)
                .setScale(0.1f).setDragThreshold(0.4f).setFlingThreshold(0.1f).setAcceptsFlings(true)
                .setUseOverlayType(this.webPrefs.isLockscreen())
                .setWidth(width).setHeight(width);
    }

    @Override
    public DraggableView.ViewBuilder createPrimaryBuilder(long identifier) {
        // A quick value of 3 removes the primary (web) drop target.
        if (this.webPrefs.getQuick() == 3) return null;

        // Same scaling as the trash target, so the two drop targets are always equal in size.
        final int width = (int) (getIconSize() * 1.3f);

        return (DraggableView.ViewBuilder) new WebFlyer.WebFlyerFactory(this).setAnchorX(-3).setAnchorY(-1)
                .setScale(0.1f).setDragThreshold(0.4f)
                .setUseOverlayType(this.webPrefs.isLockscreen())
                .setWidth(width).setHeight(width);
    }

    @Override
    public NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder) {
        // The tap intent targets TabService itself with the CLOSE_ALL action, and
        // FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0.
        return builder.setContentTitle(getString(R.string.app))
                .setContentText(getString(R.string.app_close_all))
                .setColor(ThemeSettings.fromTheme(this, 6).primaryColor)
                .setSmallIcon(R.mipmap.ic_close_white_24dp)
                .setContentIntent(
                        PendingIntent.getService(this, 0,
                                new Intent(this, TabService.class).setAction("com.cydera.flyper.CLOSE_ALL"),
                                PendingIntent.FLAG_CANCEL_CURRENT));
    }

    @Override
    public OverlayWindow.Style createStyle(long identifier) {
        // Theme index 18 is converted to an overlay style through StyleConverter.toStyle.
        return StyleConverter.toStyle(ThemeSettings.fromTheme(getApplicationContext(), 18));
    }

    public int getIconSize() {
        // Defaults to medium, so a size value outside 0 to 2 keeps size_m.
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

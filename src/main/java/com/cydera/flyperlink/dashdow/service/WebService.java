/*
 * Configures the floating bubbles of a service built on BubbleService: initialize loads the stored
 * AppSettings, and each builder method then reads theme, size, side and window type from those
 * settings. Because settings is only assigned in initialize, the create methods depend on
 * initialize having run first. The window type decides which windows exist: 0 gives only the close
 * (menu) window, 1 only the text window, and any other value both.
 */
package com.cydera.flyperlink.dashdow.service;

import android.graphics.Point;

import androidx.core.app.NotificationCompat;

import com.cydera.bubble.BubbleBuilder;
import com.cydera.bubble.CloseBubbleBuilder;
import com.cydera.bubble.IconBubbleBuilder;
import com.cydera.bubble.TextBubbleBuilder;
import com.cydera.bubble.service.BubbleService;
import com.cydera.bubble.util.ScreenMetrics;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.dashdow.CircleRenderer;
import com.cydera.flyperlink.dashdow.MenuRenderer;
import com.cydera.flyperlink.dashdow.TextRenderer;
import com.cydera.flyperlink.dashdow.theme.IconTint;
import com.cydera.flyperlink.settings.AppSettings;
import com.cydera.ui.storage.StoreFactory;
import com.cydera.ui.style.Coloring;
import com.cydera.ui.util.ResourceColors;

public class WebService extends BubbleService {

    protected StoreFactory dataStore;

    protected AppSettings settings;

    @Override
    public NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder) {
        // Sets the title, text, accent colour and small icon of the notification builder passed
        // in, and returns the same chained builder.
        return builder.setContentTitle(getString(R.string.app)).setContentText(getString(R.string.app_running)).setColor(ResourceColors.getColor(getResources(), R.color.primary_blue)).setSmallIcon(R.mipmap.ic_settings_white_24dp);
    }

    @Override
    public void initialize() {
        super.initialize();

        // The store is tied to AppSettings and given the key "v1", which is also how load finds it
        // later.
        dataStore = new StoreFactory(this, this, AppSettings.class, "v1");
        // Defaults built from this context are passed to load, and the result is cast back to
        // AppSettings.
        settings = (AppSettings) dataStore.load(AppSettings.createDefault(this));
    }

    @Override
    public BubbleBuilder createBubble() {
        // The main bubble is a large square sized from size_l, and a ServiceListener bound to this
        // service receives its events.
        return new BubbleBuilder(getApplicationContext(), new ServiceListener(this)).width(getResources().getDimensionPixelSize(R.dimen.size_l)).height(getResources().getDimensionPixelSize(R.dimen.size_l)).theme(settings.getTheme()).alpha(0.7f);
    }

    @Override
    public IconBubbleBuilder createIconBubble(long delay) {
        int size = getResources().getDimensionPixelSize(R.dimen.size_m);
        // Bubble size 0, 1 and 2 map to small, medium and large; any other value keeps the medium
        // size set just above.
        switch (settings.getBubbleSize()) {
            case 0:
                size = getResources().getDimensionPixelSize(R.dimen.size_s);
                break;
            case 1:
                size = getResources().getDimensionPixelSize(R.dimen.size_m);
                break;
            case 2:
                size = getResources().getDimensionPixelSize(R.dimen.size_l);
                break;
        }

        // Starts at the right screen edge or just off the left edge, at a random height
        return new IconBubbleBuilder(getApplicationContext(), new CircleRenderer()).width(size).height(size).position(new Point(settings.getBubbleSide() == 0 ? ScreenMetrics.getScreenWidth(getApplicationContext()) : -getResources().getDimensionPixelSize(R.dimen.icon_80), (int) (ScreenMetrics.getScreenHeight(getApplicationContext()) * Math.random()) - getResources().getDimensionPixelSize(R.dimen.icon_80) / 2)).tint(IconTint.from(Coloring.byIndex(getApplicationContext(), 18))).dismissible(true).animated(true).theme(settings.getTheme()).alpha(0.8f).idleAlpha(0.3f);
    }

    @Override
    public TextBubbleBuilder createTextBubble(long delay) {
        // Window type 0 returns null, so no text bubble is built; its width and height come
        // straight from the stored window size.
        return settings.getWindowType() == 0 ? null : new TextBubbleBuilder(getApplicationContext(), new TextRenderer()).width(settings.getWindowWidth()).height(settings.getWindowHeight()).tint(IconTint.from(Coloring.byIndex(getApplicationContext(), 18))).theme(settings.getTheme()).keyboardEnabled(true).animated(true).dismissible(true).resizable(true);
    }

    @Override
    public CloseBubbleBuilder createCloseBubble(long delay) {
        // Window type 1 returns null, so the menu window is left out in text-only mode.
        return settings.getWindowType() == 1 ? null : new CloseBubbleBuilder(getApplicationContext(), new MenuRenderer()).width(-1).height(-1).tint(IconTint.from(Coloring.byIndex(getApplicationContext(), 18))).theme(settings.getTheme()).animated(true).dismissible(true).keyboardEnabled(true);
    }

}

/*
 * Trash target for dragged heads: dropping a HeadTab or ChromeFlyer onto it hides that head and,
 * when toasts are enabled in the head preferences, shows a notice whose undo action reopens the
 * same URLs under the same window id. The head preferences are read once in onInit, because the
 * holder's change callback is empty.
 */
package com.cydera.flyperlink.flyper;

import android.content.Context;

import com.cydera.bubble.DraggableView;
import com.cydera.bubble.OverlayWindow;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.flyper.service.ChromeService;
import com.cydera.flyperlink.flyper.service.TabService;
import com.cydera.flyperlink.parcel.TextParcel;
import com.cydera.flyperlink.preferences.HeadPreferences;
import com.cydera.ui.prefs.JsonPreference;
import com.cydera.ui.widget.ActionNotifier;

import java.util.List;

public class TrashFlyer extends DraggableView {

    private HeadPreferences headPreferences;
    private JsonPreference<HeadPreferences> headPreferencesHolder;

    protected TrashFlyer(final Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        inflate(R.layout.flyper_trash);

        // onValueChanged is empty, so later changes to these preferences do not update
        // headPreferences.
        headPreferencesHolder = new JsonPreference<HeadPreferences>(getContext(), HeadPreferences.class, ".HeadPreferences", "v3") {
            @Override
            public void onValueChanged(final HeadPreferences value) {
            }
        };

        headPreferences = headPreferencesHolder.loadOrDefault(HeadPreferences.getDefault(getContext()));
    }

    @Override
    public boolean isDestroyLocked() {
        // Only the holder is released and nulled; headPreferences keeps the value it was loaded
        // with.
        headPreferencesHolder.release();
        headPreferencesHolder = null;

        return super.isDestroyLocked();
    }

    @Override
    public boolean animateTo(final boolean in) {
        // The in flag is not read; the drop acts only while this view and the dragged head are
        // both alive, and returns false otherwise.
        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed()) {
            // Id and URLs are captured before hide() so the undo action can reopen the head under
            // the same id.
            final long flyperId = dragContainer.getWindowId();

            if (dragContainer instanceof HeadTab) {
                final List<String> urls = ((HeadTab) dragContainer).getUrls();

                if (headPreferences.isToast()) {
                    ActionNotifier.show(getContext(), R.string.status_trash, R.string.action_undo, style.primaryColor, useOverlayType, new ActionNotifier.ActionListener() {
                                @Override
                                public void onAction(final Context context) {
                                    // A null URL list skips the loop, so undo then reopens
                                    // nothing; otherwise each URL is sent to TabService as its own
                                    // TextParcel.
                                    if (urls != null) {
                                        for (final String url : urls) {
                                            TabService.show(context, TabService.class, flyperId, new TextParcel().setText(url));
                                        }
                                    }
                                }
                            }
                    );
                }
            }

            if (dragContainer instanceof ChromeFlyer) {
                final String url = ((ChromeFlyer) dragContainer).getUrl();

                if (headPreferences.isToast()) {
                    ActionNotifier.show(getContext(), R.string.status_trash, R.string.action_undo, style.primaryColor, useOverlayType, new ActionNotifier.ActionListener() {
                                @Override
                                public void onAction(final Context context) {
                                    // A ChromeFlyer has one URL, which goes back to ChromeService
                                    // under the old id.
                                    ChromeService.show(context, ChromeService.class, flyperId, new TextParcel().setText(url));
                                }
                            }
                    );
                }
            }

            // The head is hidden whether or not a notice was shown.
            dragContainer.hide();

            return true;
        }

        return false;
    }

    public static class TrashFlyerFactory extends DraggableView.ViewBuilder {

        public TrashFlyerFactory(final Context context) {
            super(context);
        }

        @Override
        public OverlayWindow create(final Context context) {
            return view = new TrashFlyer(context);
        }

    }

}

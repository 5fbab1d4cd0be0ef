/*
 * Quick-action drop target for dragged heads: the quick mode from the web preferences sets its
 * icon in onInit and decides, when a HeadTab or ChromeFlyer is dropped on it, whether the head's
 * URL is shared, opened in the backup package or opened with a view intent. Both preference
 * objects follow their holders' change callbacks, but the icon is chosen only once, in onInit.
 */
package com.cydera.flyperlink.flyper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cydera.bubble.DraggableView;
import com.cydera.bubble.OverlayWindow;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.preferences.RedirectPreferences;
import com.cydera.flyperlink.preferences.WebPreferences;
import com.cydera.flyperlink.util.IntentUtils;
import com.cydera.ui.Image;
import com.cydera.ui.prefs.JsonPreference;

public class WebFlyer extends DraggableView {

    private WebPreferences webPreferences;
    private RedirectPreferences redirectPreferences;
    private JsonPreference<RedirectPreferences> redirectPreferencesHolder;
    private JsonPreference<WebPreferences> webPreferencesHolder;

    protected WebFlyer(final Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        inflate(R.layout.flyper_action);

        webPreferencesHolder = new JsonPreference<WebPreferences>(getContext(), WebPreferences.class, ".WebPreferences", "v1") {
            @Override
            public void onValueChanged(final WebPreferences value) {
                webPreferences = value;
            }
        };

        webPreferences = webPreferencesHolder.loadOrDefault(WebPreferences.getDefault(getContext()));

        redirectPreferencesHolder = new JsonPreference<RedirectPreferences>(getContext(), RedirectPreferences.class, ".RedirectPreferences", "v1") {
            @Override
            public void onValueChanged(final RedirectPreferences value) {
                redirectPreferences = value;
            }
        };

        redirectPreferences = redirectPreferencesHolder.loadOrDefault(RedirectPreferences.getDefault(getContext()));

        // Mode 0 shows the share icon and modes 1 and 2 the launch icon; any other value leaves
        // the layout's own image.
        switch (webPreferences.getQuick()) {
            case 0:
                ((Image) findView(R.id.image)).setImageResource(R.mipmap.ic_share_white_24dp);
                break;
            case 1:
                ((Image) findView(R.id.image)).setImageResource(R.mipmap.ic_launch_white_24dp);
                break;
            case 2:
                ((Image) findView(R.id.image)).setImageResource(R.mipmap.ic_launch_white_24dp);
                break;
        }
    }

    @Override
    public boolean onStyleApplied() {
        ((Image) findView(R.id.image)).setColoringBackground(style.primaryColor);
        // Returns false rather than the base class result.
        return false;
    }

    @Override
    public boolean animateTo(final boolean on) {
        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed()) {
            String url = null;

            // Only HeadTab and ChromeFlyer heads supply a URL; any other dragged container leaves
            // it null and nothing is started.
            if (dragContainer instanceof HeadTab) {
                url = ((HeadTab) dragContainer).getUrl();
            } else if (dragContainer instanceof ChromeFlyer) {
                url = ((ChromeFlyer) dragContainer).getUrl();
            }

            if (!TextUtils.isEmpty(url)) {
                // Mode 0 shares the URL, 1 opens it in the backup package from the redirect
                // preferences, 2 opens it with a view intent; other values do nothing.
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from this
                // overlay's context rather than from an Activity.
                switch (webPreferences.getQuick()) {
                    case 0:
                        IntentUtils.start(getContext(), IntentUtils.createShareIntent(getContext(), url), Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    case 1:
                        IntentUtils.start(getContext(), IntentUtils.createPackageIntent(getContext(), redirectPreferences.getBackupPackage(), url), Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    case 2:
                        IntentUtils.start(getContext(), IntentUtils.createViewIntent(getContext(), url), Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                }
            }
        }

        // Returns false in every case, including after an intent was started; the dragged head is
        // not hidden here.
        return false;
    }

    @Override
    public boolean isDestroyLocked() {
        // Both holders are released and nulled along with their values before the base class
        // destroy runs.
        redirectPreferencesHolder.release();
        redirectPreferencesHolder = null;
        redirectPreferences = null;

        webPreferencesHolder.release();
        webPreferencesHolder = null;
        webPreferences = null;

        return super.isDestroyLocked();
    }

    public static class WebFlyerFactory extends DraggableView.ViewBuilder {

        public WebFlyerFactory(final Context context) {
            super(context);
        }

        @Override
        public OverlayWindow create(final Context context) {
            return view = new WebFlyer(context);
        }

    }

}

/*
 * Draggable head bubble that stands in for a tab window. It draws a circular letter tile or a
 * favicon, a tab-count badge and a load percentage, and it remembers the screen edge and height
 * where it was left. onInit loads the saved position through a JsonPreference, isShowLocked
 * applies that position before showing, and onDockChanged writes it back each time the head leaves
 * the dock. isPositionLocked moves the badge to the side facing away from the nearer screen edge.
 * The public setters are called by the tab window (see PopupTabs), and each one checks for null,
 * so calls made before onInit or after isDestroyLocked are ignored.
 */
package com.cydera.flyperlink.flyper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cydera.bubble.DragContainer;
import com.cydera.bubble.OverlayWindow;
import com.cydera.flyperlink.R;
import com.cydera.flyperlink.preferences.HeadPreferences;
import com.cydera.ui.Badge;
import com.cydera.ui.Image;
import com.cydera.ui.Percent;
import com.cydera.ui.drawable.LetterTileDrawable;
import com.cydera.ui.prefs.JsonPreference;

import java.util.List;

public class HeadTab extends DragContainer {

    private JsonPreference<HeadPreferences> headPreferenceHolder;
    /**
     * Holds the saved side (0 left, 1 right) and vertical position. If either value equals
     * Integer.MIN_VALUE, isShowLocked skips the restore. Set to null in isDestroyLocked.
     */
    private HeadPreferences headPreferences;

    private LetterTileDrawable letterDrawable;

    private Badge badge;
    private Image letterImage;
    private Image iconImage;
    private Percent percentView;

    protected HeadTab(Context context) {
        super(context);
    }

    @Override
    public void onInit() {
        super.onInit();

        inflate(R.layout.flyper_tab_head);

        // The listener swaps in changes made elsewhere, so isShowLocked reads the latest saved
        // edge and height.
        headPreferenceHolder = new JsonPreference<HeadPreferences>(getContext(), HeadPreferences.class, ".HeadPreferences", "v3") {
            @Override
            public void onValueChanged(HeadPreferences preferences) {
                // Replaces the whole object rather than merging fields, so the next isShowLocked
                // uses only the newly saved values.
                headPreferences = preferences;
            }
        };

        headPreferences = headPreferenceHolder.loadOrDefault(HeadPreferences.getDefault(getContext()));

        letterImage = (Image) findView(R.id.letter);
        iconImage = (Image) findView(R.id.icon);
        badge = (Badge) findView(R.id.badge);
        percentView = (Percent) findView(R.id.percent);

        // The letter drawable takes the container's size and the style's primaryColor as its
        // background, the same colour onStyleApplied later repaints it with.
        letterDrawable = new LetterTileDrawable.LetterTileBuilder()
                .circle()
                .withWidth(getWidth())
                .withHeight(getHeight())
                .withColor(getStyle().primaryColor)
                .withTextColor(Color.WHITE)
                .build();

        // The tile is built before any title is set, so it shows no letter until setTitle is first
        // called.
        letterImage.setImageDrawable(letterDrawable);
    }

    @Override
    public boolean isShowLocked() {
        // Restore the saved screen edge and vertical position, if any
        if (headPreferences.getHorizontal() != Integer.MIN_VALUE && headPreferences.getVertical() != Integer.MIN_VALUE) {
            // Side 0 parks the head just past the left edge (posX = -width) and side 1 just past
            // the right edge (posX = screenWidth). Any other value leaves posX unchanged. For
            // example, width 120 on side 0 gives posX -120.
            switch (headPreferences.getHorizontal()) {
                case 0:
                    posX = -width;
                    break;
                case 1:
                    posX = screenWidth;
                    break;
            }

            // The stored value is used as posY directly, with no adjustment for the hidden share
            // that onDockChanged added when saving.
            posY = headPreferences.getVertical();

            return super.isShowLocked();
        } else {
            return super.isShowLocked();
        }
    }

    @Override
    public boolean onDockChanged(boolean inDock) {
        // Only an undock is saved, and only while the holder exists, that is between onInit and
        // isDestroyLocked.
        if (headPreferenceHolder != null && !inDock) {
            // Saves the side from whichever half of the screen the head is in. The height is posY
            // plus the hidden share of the head: posY 300, height 100 and hiddenRatio 0.5 store
            // 350.
            headPreferences.setHorizontal(isInLeftHalf() ? 0 : 1).setVertical(posY + (int) (height * hiddenRatio));

            headPreferenceHolder.save(headPreferences);
        }

        return super.onDockChanged(inDock);
    }

    @Override
    public void onRestoreState(Parcelable parcelable) {
        super.onRestoreState(parcelable);
    }

    @Override
    public boolean isPositionLocked() {
        if (badge == null) {
            return super.isPositionLocked();
        } else {
            FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) badge.getLayoutParams();
            // Pins the badge to the top corner away from the screen edge: END when the head sits
            // in the left half, START when it sits in the right half.
            badgeParams.gravity = (isInLeftHalf() ? Gravity.END : Gravity.START) | Gravity.TOP;

            badge.setLayoutParams(badgeParams);

            return super.isPositionLocked();
        }
    }

    @Override
    public boolean onStyleApplied() {
        // Keeps both image backgrounds and the letter tile on the style's primaryColor each time a
        // style is applied.
        letterImage.setColoringBackground(style.primaryColor);
        iconImage.setColoringBackground(style.primaryColor);
        letterDrawable.setColor(style.primaryColor, true);

        return super.onStyleApplied();
    }

    @Override
    public boolean isDestroyLocked() {
        // Releases the preference holder and drops every view reference. The null checks in
        // onDockChanged and in each setter depend on this.
        headPreferenceHolder.release();
        headPreferenceHolder = null;
        headPreferences = null;

        letterDrawable = null;
        percentView = null;
        badge = null;
        letterImage = null;
        iconImage = null;

        return super.isDestroyLocked();
    }

    @Override
    public com.facebook.rebound.SpringConfig createAnimation(int mode) {
        // Mode 1 uses a Rebound spring with tension 128 and friction 16. Other modes keep the
        // inherited spring.
        return mode == 1 ? new com.facebook.rebound.SpringConfig(128.0, 16.0) : super.createAnimation(mode);
    }

    public String getUrl() {
        // A second dock that is a FlyperTabWindow takes precedence over a first dock that is a
        // PopupTabs. With neither, the result is null.
        if (secondDock != null && secondDock instanceof FlyperTabWindow) {
            return ((FlyperTabWindow) secondDock).currentUrl();
        } else if (firstDock != null && firstDock instanceof PopupTabs) {
            return ((PopupTabs) firstDock).getCurrentUrl();
        } else {
            return null;
        }
    }

    public List<String> getUrls() {
        // Uses the same dock order as getUrl, so both methods read from the same window.
        if (secondDock != null && secondDock instanceof FlyperTabWindow) {
            return ((FlyperTabWindow) secondDock).getUrls();
        } else if (firstDock != null && firstDock instanceof PopupTabs) {
            return ((PopupTabs) firstDock).getUrls();
        } else {
            return null;
        }
    }

    public void setBadgeCount(int numTabs) {
        if (badge != null) {
            badge.setText(String.valueOf(numTabs));
            // The count text is always set, but the badge shows only for two or more tabs: 1 hides
            // it, 3 shows "3".
            badge.setVisibility(numTabs > 1 ? View.VISIBLE : View.GONE);
        }
    }

    public void setIcon(Bitmap icon) {
        if (iconImage != null) {
            iconImage.setImageBitmap(icon);
        }
    }

    public void setIconVisibility(int visibility) {
        if (iconImage != null) {
            iconImage.setVisibility(visibility);
        }
    }

    public void setTitle(String title) {
        if (letterDrawable != null) {
            // The title goes into the letter tile drawable, not into a separate text view.
            letterDrawable.setText(title);
        }
    }

    public void setLetterVisibility(int visibility) {
        if (letterImage != null) {
            letterImage.setVisibility(visibility);
        }
    }

    public void setPercent(int percent) {
        if (percentView != null) {
            percentView.setPercent(percent);
        }
    }

    public static class HeadTabFactory extends DragContainer.ContainerBuilder {

        public HeadTabFactory(Context context) {
            super(context);
        }

        @Override
        public OverlayWindow create(Context context) {
            // Stores the new head in the builder's container field before returning it.
            return container = new HeadTab(context);
        }
    }
}

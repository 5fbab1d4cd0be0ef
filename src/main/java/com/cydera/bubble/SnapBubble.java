/*
 * Keeps an overlay window beside a DragContainer anchor, vertically centred on it: right of the
 * anchor when the anchor is in the left half, left of it otherwise. onParentSize sets a minimum
 * width that leaves out the visible part of the anchor, onSizeApplied re-snaps after each size
 * change, and onPositionApplied re-attaches the optional EdgeHandle to the anchor after each move.
 * Outside touches and configuration changes hide the window. The builder turns on keyboard
 * adjustment and auto show, creates the window, then adds the handle if setResizable(true) was
 * called.
 */
package com.cydera.bubble;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import com.cydera.bubble.handle.EdgeHandle;

/**
 * An {@link OverlayWindow} that places itself beside a {@link DragContainer} anchor.
 */

public class SnapBubble extends OverlayWindow {

    protected DragContainer anchor;
    protected boolean resizable;
    protected EdgeHandle handle;

    /**
     * @param context The context used to initialise SnapBubble.
     */
    protected SnapBubble(Context context) {
        super(context);
    }

    @Override
    public void onParentSize(Size validatedSize) {

        if (destroyed || anchor == null || anchor.isDestroyed()) return;

        // Validated width 1000, anchor width 200 and hiddenRatio 0.5 give 1000 - 200 + 100 = 900.
        measuredMinWidth = (int) (validatedSize.width - anchor.width + anchor.width * anchor.hiddenRatio);

    }

    @Override
    public void onSizeApplied() {
        snapToAnchor();
    }

    @Override
    public boolean handleTouchOutside(MotionEvent event) {
        hide();
        return true;
    }

    @Override
    public boolean isConfigHandled(Configuration newConfig) {
        hide();
        return false;
    }

    @Override
    public boolean isPivotLocked() {

        if (!destroyed && anchor != null && !anchor.isDestroyed()) {

            View child = container.getContentGroup();
            // The pivot is the edge that touches the anchor, at mid-height: left edge when the
            // anchor is in the left half, right edge otherwise.
            child.setPivotX(anchor.isInLeftHalf() ? 0 : width);
            child.setPivotY(height / 2f);

            return true;
        }

        return false;
    }

    public boolean isSnapLocked() {
        return false;
    }

    @Override
    public void onPositionApplied() {
        if (handle != null && anchor != null) {
            // The handle is attached to the anchor, not to this window, so its edge choice follows
            // the anchor's screen half.
            handle.attachTo(anchor);
        }
    }

    @Override
    public boolean onStyleApplied() {
        if (handle != null) {
            handle.setStyle(style);
        }

        return false;
    }

    @Override
    public boolean isDestroyLocked() {

        if (handle != null) {
            handle.clear();
            handle = null;
        }

        // Dropped after the handle, so later hooks see a null anchor and return early.
        this.anchor = null;


        return super.isDestroyLocked();
    }

    @Override
    public void setStyle(Style style) {
        // While the anchor is live, the style goes to the anchor instead of this window.
        if (anchor != null && !anchor.isDestroyed()) {
            anchor.setStyle(style);
        } else {
            super.setStyle(style);
        }

    }

    public void snapToAnchor() {

        // isSnapLocked() returning true stops snapping, so a subclass can override it to keep its own
        // position.
        if (destroyed || anchor == null || anchor.isDestroyed() || isSnapLocked())
            return;

        // Anchor at x 100 and 150 wide in the left half gives x 250; in the right half at x 900
        // with this window 400 wide gives 500.
        posX = anchor.isInLeftHalf() ? anchor.posX + anchor.width : anchor.posX - width;

        // Anchor y 500, height 100 and window height 300 give 500 + 50 - 150 = 400.
        posY = (int) (anchor.posY + anchor.height / 2f - height / 2f);

        updatePosition();
    }

    public static class Builder extends OverlayWindow.Builder {

        protected SnapBubble bubble;

        /**
         * @param context The context used to create the bubble
         */
        public Builder(Context context) {
            super(context);
        }

        public Builder setResizable(boolean resizable) {
            // Writes into the window made by create, so create must have run before this is
            // called.
            bubble.resizable = resizable;
            return this;
        }

        @Override
        public OverlayWindow create(Context context) {
            return bubble = new SnapBubble(context);
        }

        @Override
        public OverlayWindow build() {
            bubble.adjustForKeyboard = true;
            bubble.autoShow = true;

            // The handle is built after create() because adding its corner view needs the window's
            // container.
            bubble.create();

            if (bubble.resizable) {
                bubble.handle = new EdgeHandle.Builder(bubble.getContext())
                        .setBubble(bubble)
                        .setStyle(bubble.style)
                        .setSystemOverlay(bubble.useOverlayType)
                        .build();
            }

            return bubble;
        }
    }

}

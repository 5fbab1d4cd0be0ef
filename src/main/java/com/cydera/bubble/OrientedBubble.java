/*
 * Keeps an overlay window docked to a DragContainer anchor: directly below it in portrait, and in
 * landscape level with it, either just right of the anchor when the anchor is in the left half or
 * at x 0 otherwise. onParentSize limits the minimum measured size to the screen space the anchor
 * leaves, and onSizeApplied re-snaps after every size change. Outside touches, screen off and
 * configuration changes hide the window, and any hide also slides the anchor to its target. A
 * ResizeHandle is built only if the resizable flag is set; its corner is refreshed on every
 * position or dock change, and destroying clears it and drops the anchor.
 */
package com.cydera.bubble;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import com.cydera.bubble.handle.ResizeHandle;

/**
 * An {@link OverlayWindow} placed below its {@link DragContainer} anchor in portrait
 * and beside it in landscape.
 */

public class OrientedBubble extends OverlayWindow {

    /**
     * The followed view; while it is null or destroyed, the sizing, pivot and snap hooks return
     * early and setStyle styles this window itself.
     */
    protected DragContainer anchor;
    protected boolean resizable;
    protected ResizeHandle handle;

    /**
     * @param context The context used to initialise OrientedBubble.
     */
    protected OrientedBubble(Context context) {
        super(context);
    }

    @Override
    public boolean handleTouchOutside(MotionEvent event) {
        hide();
        return true;
    }

    @Override
    public boolean onScreenOffHook() {
        hide();
        return true;
    }

    @Override
    public boolean isConfigHandled(Configuration newConfig) {
        hide();
        // Hides, yet still returns false, so the configuration change is reported as not handled
        // here.
        return false;
    }

    @Override
    public boolean isHideBlocked() {
        if (anchor != null) {
            // The anchor is sent back to its target before the base class decides whether the hide
            // is blocked.
            anchor.slideToTarget();
        }

        return super.isHideBlocked();
    }

    @Override
    public void onPositionApplied() {
        if (handle != null) {
            handle.updateCorner();
        }
    }

    @Override
    public boolean onDockChanged(boolean docked) {

        if (handle != null) {
            handle.updateCorner();
        }

        return super.onDockChanged(docked);
    }

    @Override
    public void onParentSize(Size validatedSize) {

        if (destroyed || getResources() == null || anchor == null || anchor.isDestroyed())
            return;

        int orientation = getResources().getConfiguration().orientation;

        // Screen 1080x1920 with an anchor 200 high and 150 wide: portrait gives minimum height
        // 1720 and width 1080; landscape gives height 1920 and width screenWidth - 150.
        measuredMinHeight = orientation == Configuration.ORIENTATION_PORTRAIT ? screenHeight - anchor.height : screenHeight;
        measuredMinWidth = orientation == Configuration.ORIENTATION_PORTRAIT ? screenWidth : screenWidth - anchor.width;
    }

    @Override
    public void onSizeApplied() {
        snapToAnchor();
    }

    @Override
    public boolean isPivotLocked() {

        if (!destroyed && anchor != null && !anchor.isDestroyed()) {

            View child = container.getContentGroup();
            // The pivot sits over the anchor's centre: a 100 wide anchor in the left half gives
            // pivotX 50, and in the right half with this window 600 wide gives 550. pivotY 0
            // anchors scaling at the top edge.
            child.setPivotX(anchor.isInLeftHalf() ? anchor.width / 2f : width - anchor.width / 2f);
            child.setPivotY(0);

            return true;
        }

        return false;
    }

    /**
     * A subclass can return true to keep its own position; snapToAnchor then returns without
     * moving.
     */
    public boolean isSnapLocked() {
        return false;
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
        if (anchor != null && !anchor.isDestroyed()) {
            anchor.setStyle(style);
        } else {
            super.setStyle(style);
        }
    }

    public void snapToAnchor() {

        if (destroyed || getResources() == null || anchor == null || anchor.isDestroyed() || isSnapLocked())
            return;

        int orientation = getResources().getConfiguration().orientation;

        // Portrait: x 0. Landscape: anchor at x 0 and 150 wide in the left half gives x 150;
        // otherwise x 0.
        posX = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : anchor.isInLeftHalf() ? anchor.posX + anchor.width : 0;

        // Portrait places the top edge on the anchor's bottom: anchor y 300 and height 150 give
        // 450. Landscape keeps the anchor's y.
        posY = orientation == Configuration.ORIENTATION_PORTRAIT ? anchor.posY + anchor.height : anchor.posY;

        updatePosition();
    }

    @Override
    public void onFrameChanged(int direction) {
        // Visible frame changes are acted on only while state is 1: direction 1 calls onFrameShrunk
        // and direction 2 calls onFrameGrown. Other directions do nothing.
        if (state == 1) {
            switch (direction) {
                case 1:
                    onFrameShrunk();
                    break;
                case 2:
                    onFrameGrown();
                    break;
            }
        }
    }

    /**
     * Empty hooks for subclasses, reached only through onFrameChanged while state is 1.
     */
    public void onFrameShrunk() {
    }

    public void onFrameGrown() {
    }

    public static class Builder extends OverlayWindow.Builder {

        protected OrientedBubble bubble;
        /**
         * Passed to the ResizeHandle as its aspect ratio; 0 lets the handle change height freely.
         */
        protected double ratio;

        /**
         * @param context The context used to create the bubble
         */
        public Builder(Context context) {
            super(context);
        }

        @Override
        public OverlayWindow create(Context context) {
            // Stored so build can configure this same instance; build needs create to have run
            // first.
            return bubble = new OrientedBubble(context);
        }

        @Override
        public OverlayWindow build() {
            bubble.autoShow = true;

            bubble.create();

            // The handle is made after create() because adding its corner view needs the window's
            // container, and addToBubble skips that when the container is null.
            if (bubble.resizable) {
                bubble.handle = new ResizeHandle.Builder(bubble.getContext())
                        .setAspectRatio(ratio)
                        .setBubble(bubble)
                        .setStyle(bubble.style)
                        .setSystemOverlay(bubble.useOverlayType)
                        .build();
            }

            return bubble;
        }
    }

}

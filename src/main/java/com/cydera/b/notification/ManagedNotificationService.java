/*
 * Assembles each overlay window from builders that subclasses supply. A content container is
 * combined with an optional icon bubble, an action dock, a secondary view and a primary view, and
 * all of them get the same window id and style. The window's listener sends its destruction back
 * to the base service's destroyWindow. That removes the id from the map and stops the service once
 * the last window is gone.
 */
package com.cydera.b.notification;

import com.cydera.bubble.DragContainer;
import com.cydera.bubble.DraggableView;
import com.cydera.bubble.OrientedBubble;
import com.cydera.bubble.OverlayWindow;
import com.cydera.bubble.SnapBubble;

public abstract class ManagedNotificationService extends BaseNotificationService {

    @Override
    public OverlayWindow createController(long id) {
        // The style is created once per window and passed to the container and every part, so they
        // all share one instance.
        OverlayWindow.Style style = createStyle(id);
        DragContainer.ContainerBuilder contentBuilder = createContentBuilder(id);
        SnapBubble.Builder iconBuilder = createIconBuilder(id);
        OrientedBubble.Builder actionBuilder = createActionBuilder(id);
        DraggableView.ViewBuilder secondaryBuilder = createSecondaryBuilder(id);
        DraggableView.ViewBuilder primaryBuilder = createPrimaryBuilder(id);

        // Optional parts share the id and style of the window they belong to
        return contentBuilder
                .setBubble((SnapBubble) (iconBuilder == null ? null
                        : iconBuilder.setWindowId(id).setStyle(style).build()))
                .setSecondDock((OrientedBubble) (actionBuilder == null ? null
                        : actionBuilder.setWindowId(id).setStyle(style).build()))
                .setSecondaryView((DraggableView) (secondaryBuilder == null ? null
                        : secondaryBuilder.setWindowId(id).setStyle(style).build()))
                .setPrimaryView((DraggableView) (primaryBuilder == null ? null
                        : primaryBuilder.setWindowId(id).setStyle(style).build()))
                .setWindowId(id)
                .setStyle(style)
                .setListener(new OverlayWindow.Listener() {
                    @Override
                    public void onOverlayCreated(OverlayWindow overlayWindow) { }

                    @Override
                    public void onOverlayDestroyed(OverlayWindow overlayWindow) {
                        destroyWindow(overlayWindow.getWindowId());
                    }
                })
                .build();
    }

    /**
     * Must return a non-null builder because the container is always built; the other four create
     * methods may return null to leave that part out.
     */
    public abstract DragContainer.ContainerBuilder createContentBuilder(long id);

    public abstract OverlayWindow.Style createStyle(long id);

    public abstract SnapBubble.Builder createIconBuilder(long id);

    public abstract OrientedBubble.Builder createActionBuilder(long id);

    public abstract DraggableView.ViewBuilder createSecondaryBuilder(long id);

    public abstract DraggableView.ViewBuilder createPrimaryBuilder(long id);

}

/*
 * Coordinates an overlay window with up to two DraggableView targets and two dock bubbles, passing
 * lifecycle, style, configuration and gesture events to whichever of them are set. Drag, release
 * and fling events go to the secondary view first and then to the primary, and a true result ends
 * the handling. A click either slides the window to the top corner on the side chosen by
 * isInLeftHalf, saving its old spot in pendingTarget, or shows the first dock. A later tap slides
 * the window back along a straight line driven by rebound springs. The builder fills in the parts,
 * then build creates the window and links each part back to it.
 */
package com.cydera.bubble;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcelable;

import org.apache.commons.math3.stat.regression.SimpleRegression;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

public class DragContainer extends OverlayWindow
{
    /**
     * Optional dock bubble. It is shown on a plain click when there is no second dock, and hidden
     * whenever a slide or a drag starts.
     */
    protected SnapBubble firstDock;
    /**
     * Optional second dock. When set, a click slides the window instead of opening a dock, and
     * resetDock shows this dock once the window reaches the corner.
     */
    protected OrientedBubble secondDock;

    /**
     * Drag targets. Drag, release and fling events reach the secondary view before this one.
     */
    protected DraggableView primaryView;
    protected DraggableView secondaryView;
    
    /**
     * Spot the window held before slideToEdge moved it. Non-null means a tap should bring the
     * window back. Drags, configuration changes and destroy clear it, and slideToTarget clears it
     * once its slide has started.
     */
    protected Position pendingTarget;

    /**
     * SpringConfig takes tension, then friction, so the y spring has more friction. The slide
     * methods turn on overshoot clamping, so each spring stops at its end value.
     */
    protected Spring xAnimator = animator.createSpring().setSpringConfig(new SpringConfig(256, 16));
    protected Spring yAnimator = animator.createSpring().setSpringConfig(new SpringConfig(256, 24));

    protected DragContainer(Context context)
    {
        super(context);
    }

    @Override
    public void onInit()
    {
        super.onInit();

        // The secondary view is added to the window before the primary.
        if (secondaryView != null)
        {
            secondaryView.addToWindow();
        }

        if (primaryView != null)
        {
            primaryView.addToWindow();
        }
    }

    @Override
    public void onRestoreState(Parcelable savedState)
    {
        if (primaryView != null)
        {
            primaryView.restoreState(savedState);
        }

        if (secondaryView != null)
        {
            secondaryView.restoreState(savedState);
        }

        if (firstDock != null)
        {
            firstDock.restoreState(savedState);
        }

        if (secondDock != null)
        {
            secondDock.restoreState(savedState);
        }
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean isConfigHandled(Configuration configuration)
    {
        if (secondaryView != null)
        {
            secondaryView.handleConfigChange(configuration);
        }

        if (primaryView != null)
        {
            primaryView.handleConfigChange(configuration);
        }

        if (firstDock != null)
        {
            firstDock.handleConfigChange(configuration);
        }

        if (secondDock != null)
        {
            secondDock.handleConfigChange(configuration);
        }

        xAnimator.removeAllListeners();
        yAnimator.removeAllListeners();

        pendingTarget = null;

        return false;
    }

    @Override
    public boolean onStyleApplied()
    {
        if (secondaryView != null)
        {
            secondaryView.style = style;
            secondaryView.applyStyle();
        }

        if (primaryView != null)
        {
            primaryView.style = style;
            primaryView.applyStyle();
        }

        if (firstDock != null)
        {
            firstDock.style = style;
            firstDock.applyStyle();
        }

        if (secondDock != null)
        {
            secondDock.style = style;
            secondDock.applyStyle();
        }

        return super.onStyleApplied();
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean consumeClick()
    {
        if (secondDock != null)
        {
            if (pendingTarget == null)
            {
                slideToEdge();
            }
        }
        else if (firstDock == null || !firstDock.isIdle() && firstDock.isHiding())
        {
            return super.consumeClick();
        }
        else
        {
            firstDock.show();
        }

        return true;
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean consumeLongClick()
    {
        // Long clicks are always consumed with no action.
        return true;
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean isDragStartLocked()
    {
        if (secondaryView != null)
        {
            secondaryView.settle();
        }

        if (primaryView != null)
        {
            primaryView.settle();
        }

        if (firstDock != null)
        {
            firstDock.hide();
        }

        if (secondDock != null)
        {
            secondDock.hide();
        }

        xAnimator.removeAllListeners();
        yAnimator.removeAllListeners();

        pendingTarget = null;

        return super.isDragStartLocked();
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean isWithinBounds(int x, int y)
    {
        boolean afterSecondary = false;

        if (secondaryView != null)
        {
            afterSecondary = secondaryView.onDrag(x, y);
        }

        if (primaryView != null)
        {
            if (afterSecondary || primaryView.onDrag(x, y))
            {
                return true;
            }
        }
        else
        {
            return afterSecondary;
        }

        return false;
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean isDragEndLocked()
    {
        if (secondDock != null)
        {
            secondDock.snapToAnchor();
        }

        if (firstDock != null)
        {
            firstDock.snapToAnchor();
        }

        boolean afterSecondary = false;

        if (secondaryView != null)
        {
            afterSecondary = secondaryView.onRelease();
        }

        if (primaryView != null)
        {
            if (afterSecondary || primaryView.onRelease())
            {
                return true;
            }
        }
        else
        {
            return afterSecondary;
        }

        return false;
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean consumeTap()
    {
        // A tap counts only while a return spot is waiting, and then it starts the slide back.
        if (hasPendingTarget())
        {
            slideToTarget();
            return true;
        }

        return false;
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean canDock(int x, int y)
    {
        boolean afterSecondary = false;

        if (secondaryView != null)
        {
            afterSecondary = secondaryView.onFling(x, y);
        }

        if (primaryView != null)
        {
            if (afterSecondary || primaryView.onFling(x, y))
            {
                return true;
            }
        }
        else
        {
            return afterSecondary;
        }

        return false;
    }

    @Override
    @SuppressWarnings("SameReturnValue")
    public boolean onDockChanged(boolean docked)
    {
        if (secondaryView != null)
        {
            secondaryView.onCancel();
        }

        if (primaryView != null)
        {
            primaryView.onCancel();
        }

        return super.onDockChanged(docked);
    }

    /**
     * Hook returning false here, so only destroy stops slideToEdge unless a subclass overrides
     * this.
     */
    public boolean isBlocked()
    {
        return false;
    }

    /**
     * Shows the second dock only while both the window and the dock are alive. It runs when a
     * slide to the corner ends, or at once when no slide is needed.
     */
    public void resetDock()
    {
        if (!destroyed && secondDock != null && !secondDock.isDestroyed())
        {
            secondDock.show();
        }
    }

    /**
     * Hook checked by slideToTarget. It returns false here, so the return is not blocked.
     */
    public boolean isReturnBlocked()
    {
        return false;
    }

    /**
     * Hook run when a return slide ends. It runs at once if the window already sits on the saved
     * spot.
     */
    public void onSlideFinished()
    {
    }

    public DraggableView getPrimaryView()
    {
        return primaryView;
    }

    public DraggableView getSecondaryView()
    {
        return secondaryView;
    }

    public void slideToEdge()
    {
        if (!destroyed && !isBlocked())
        {
            // The first dock is hidden so it is not left showing while the window moves.
            if (firstDock != null && !firstDock.isDestroyed() && firstDock.isShowing())
            {
                firstDock.hide();
            }

            // Saved before moving, so a later tap can bring the window back here.
            pendingTarget = new Position(posX, posY);

            int targetX;

            // The target is the top corner on the window's side. For example, on the right with
            // screenWidth 1080 and width 120, x is 1080 - 120 = 960.
            if (isInLeftHalf())
            {
                targetX = 0;
            }
            else
            {
                targetX = screenWidth - width;
            }

            // Already in the corner, so there is nothing to animate and the dock is shown straight
            // away.
            if (posX == targetX && posY == 0)
            {
                resetDock();
            }
            else
            {
                // The path runs from the current spot to the top corner; y is taken from it for
                // each x the spring reaches. A window already on that edge has no x to travel, so
                // the spring drives y straight up instead.
                final boolean straight = posX == targetX;

                // Two points fix a line, and predict gives y for any x on it. From (400, 800) to
                // (0, 0) the slope is 2, so when the spring reaches x = 200 the window is placed
                // at y = 400. Two points with the same x have no slope, which is why the straight
                // case drives y instead.
                SimpleRegression path = new SimpleRegression();
                path.addData(posX, posY);
                path.addData(targetX, 0);

                // The other springs lose their listeners, so none of them runs during this slide.
                positionAnimator.removeAllListeners();

                yAnimator.removeAllListeners();

                // Clamping stops the spring at the edge instead of bouncing past it, and
                // onSpringAtRest then fires at the target. The spring starts from the coordinate
                // it drives.
                xAnimator.removeAllListeners().setOvershootClampingEnabled(true).addListener(new SimpleSpringListener()
                {
                    // Line to follow. setPath hands it in right after the listener is built, and
                    // it is dropped once the spring rests.
                    private SimpleRegression path;

                    @Override
                    public void onSpringUpdate(Spring spring)
                    {
                        if (straight)
                        {
                            posY = (int) spring.getCurrentValue();
                        }
                        else
                        {
                            // The cast truncates, so the window moves in whole pixels along the
                            // line.
                            posX = (int) spring.getCurrentValue();
                            posY = (int) path.predict(posX);
                        }

                        updatePosition();
                    }

                    @Override
                    public void onSpringAtRest(Spring spring)
                    {
                        // The slide is over, so the second dock is shown and the line is released.
                        resetDock();
                        path = null;
                    }

                    public SimpleSpringListener setPath(SimpleRegression value)
                    {
                        path = value;
                        return this;
                    }
                }
                        .setPath(path)
                ).setCurrentValue(straight ? posY : posX).setEndValue(straight ? 0 : targetX);
            }
        }
    }

    public void slideToTarget()
    {
        // Returns only when a spot is waiting, the window is neither dragged nor pressed, and
        // isReturnBlocked allows it.
        if (!destroyed && pendingTarget != null && !isDragging() && !isPressed() && !isReturnBlocked())
        {
            if (firstDock != null && !firstDock.isDestroyed() && firstDock.isShowing())
            {
                firstDock.hide();
            }

            // Both docks are hidden for the trip back.
            if (secondDock != null && !secondDock.isDestroyed() && secondDock.isShowing())
            {
                secondDock.hide();
            }

            // Already there, so the spot is cleared and the slide finishes at once with no spring.
            if (posX == pendingTarget.x && posY == pendingTarget.y)
            {
                pendingTarget = null;
                onSlideFinished();
            }
            else
            {
                // As in slideToEdge, a spot straight above or below is reached by driving y.
                final boolean straight = posX == pendingTarget.x;

                // Same kind of line as in slideToEdge, now from the current spot back to the saved
                // one.
                SimpleRegression path = new SimpleRegression();
                path.addData(posX, posY);
                path.addData(pendingTarget.x, pendingTarget.y);

                positionAnimator.removeAllListeners();

                xAnimator.removeAllListeners();

                // Uses the y spring, but as above x is driven and y comes from the path unless
                // the spot is straight above or below.
                yAnimator.removeAllListeners().setOvershootClampingEnabled(true).addListener(new SimpleSpringListener()
                {
                    private SimpleRegression path;

                    @Override
                    public void onSpringUpdate(Spring spring)
                    {
                        if (straight)
                        {
                            posY = (int) spring.getCurrentValue();
                        }
                        else
                        {
                            posX = (int) spring.getCurrentValue();
                            posY = (int) path.predict(posX);
                        }

                        updatePosition();
                    }

                    @Override
                    public void onSpringAtRest(Spring spring)
                    {
                        onSlideFinished();
                        path = null;
                    }

                    public SimpleSpringListener setPath(SimpleRegression value)
                    {
                        path = value;
                        return this;
                    }
                }
                        .setPath(path)
                ).setCurrentValue(straight ? posY : posX).setEndValue(straight ? pendingTarget.y : pendingTarget.x);

                // Cleared only after setEndValue has read pendingTarget.x and pendingTarget.y.
                // Moving this line above the spring call would dereference null.
                pendingTarget = null;
            }
        }
    }

    public boolean hasPendingTarget()
    {
        return pendingTarget != null;
    }

    @Override
    public boolean isHideLocked()
    {
        if (secondaryView != null)
        {
            secondaryView.hide();
        }

        if (primaryView != null)
        {
            primaryView.hide();
        }

        if (firstDock != null)
        {
            firstDock.hide();
        }

        if (secondDock != null)
        {
            secondDock.hide();
        }

        return super.isHideLocked();
    }

    @Override
    public boolean isDestroyLocked()
    {
        if (secondaryView != null)
        {
            secondaryView.removeFromWindow();
            secondaryView.destroy();
            secondaryView = null;
        }

        if (primaryView != null)
        {
            primaryView.removeFromWindow();
            primaryView.destroy();
            primaryView = null;
        }

        if (firstDock != null)
        {
            firstDock.destroy();
            firstDock = null;
        }

        if (secondDock != null)
        {
            secondDock.destroy();
            secondDock = null;
        }

        // This class destroys its springs before dropping them, where DraggableView only clears their listeners.
        xAnimator.destroy();
        xAnimator = null;

        yAnimator.destroy();
        yAnimator = null;

        pendingTarget = null;

        return super.isDestroyLocked();
    }

    /**
     * Builder for DragContainer. The setters write into the container that create made, so create
     * must have run first.
     */
    public static class ContainerBuilder extends Builder
    {
        protected DragContainer container;

        public ContainerBuilder(Context context)
        {
            super(context);
        }

        @Override
        public OverlayWindow create(Context context)
        {
            return container = new DragContainer(context);
        }

        public ContainerBuilder setSecondaryView(DraggableView view)
        {
            container.secondaryView = view;
            return this;
        }

        public ContainerBuilder setPrimaryView(DraggableView view)
        {
            container.primaryView = view;
            return this;
        }

        public ContainerBuilder setBubble(SnapBubble bubble)
        {
            container.firstDock = bubble;
            return this;
        }

        public ContainerBuilder setSecondDock(OrientedBubble bubble)
        {
            container.secondDock = bubble;
            return this;
        }

        @Override
        public OverlayWindow build()
        {
            container.overflowVisible = true;
            container.draggable = true;
            container.snapToEdge = true;
            container.autoShow = true;
            container.destroyOnHide = true;

            container.create();

            if (container.secondaryView != null)
            {
                container.secondaryView.dragContainer = container;
            }

            if (container.primaryView != null)
            {
                container.primaryView.dragContainer = container;
            }

            if (container.firstDock != null)
            {
                container.firstDock.anchor = container;
            }

            if (container.secondDock != null)
            {
                container.secondDock.anchor = container;
            }

            return container;
        }
    }
}

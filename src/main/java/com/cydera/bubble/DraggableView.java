/*
 * Overlay target that a dragged container window is pulled into. Each pointer position passed to
 * onDrag is checked against this view's rectangle, widened by dragThreshold. Entering the zone
 * springs the container's centre onto this view's centre; leaving it makes the springs chase the
 * pointer; being far away drops the springs. onRelease and onCancel hide the view, and animateTo,
 * onSnapped and onDocked are hooks for subclasses to override. The view's place on screen comes
 * from anchorX and anchorY at each resize.
 */
package com.cydera.bubble;

import android.content.Context;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;

/**
 * Overlay that reacts to drags of its attached dragContainer, pulling it in with springs when close
 * and releasing it when it leaves.
 */
public class DraggableView extends OverlayWindow
{
    /**
     * Padding added on each side, as a fraction of the view's size. A value of 0 adds none.
     */
    protected float scale;
    /**
     * Margin added around this view by isWithin, as a fraction of its width and height.
     * dragThreshold is used for drags and flingThreshold for flings.
     */
    protected float dragThreshold;
    protected float flingThreshold;

    /**
     * Position worked out from the anchors at the last resize. It is also written to posX and
     * posY.
     */
    protected int resolvedX;
    protected int resolvedY;
    protected int anchorX;
    protected int anchorY;

    protected boolean acceptsFlings;

    /**
     * Container being dragged, set by DragContainer's builder. Each method checks that it is set
     * and not destroyed before using it.
     */
    protected OverlayWindow dragContainer;

    protected Spring xAnimator = animator.createSpring().setSpringConfig(createAnimation(11));
    protected Spring yAnimator = animator.createSpring().setSpringConfig(createAnimation(11));

    protected DraggableView(Context context)
    {
        super(context);
    }

    @Override
    public void onInit()
    {
        super.onInit();
    }

    @Override
    public void onCreated()
    {
        super.onCreated();

        // For example, width 100, height 60 and scale 0.2 give 20 px of padding left and right and
        // 12 px top and bottom.
        if (container != null && scale != 0)
        {
            int sX = (int) (width * scale);
            int sY = (int) (height * scale);

            container.setPadding(sX, sY, sX, sY);
        }
    }

    @Override
    public boolean isResizeLocked(int scaledWidth, int scaledHeight)
    {
        // -3 centers horizontally, any other value is an absolute position
        switch (anchorX)
        {
            case -3:
                // For example, screenWidth 1080 and scaledWidth 200 give 540 - 100 = 440.
                // scaledWidth / 2 is integer division, so an odd width rounds down.
                posX = resolvedX = (int) ((screenWidth / 2.0f) - (scaledWidth / 2));
                break;
            default:
                posX = resolvedX = anchorX;
        }

        // -2 sticks to the bottom edge, -1 to the top edge
        switch (anchorY)
        {
            case -2:
                posY = resolvedY = screenHeight - scaledHeight;
                break;
            case -1:
                posY = resolvedY = 0;
                break;
            default:
                posY = resolvedY = anchorY;
        }

        return super.isResizeLocked(scaledWidth, scaledHeight);
    }

    @Override
    public boolean isDestroyLocked()
    {
        // Listeners are removed so that no pending update moves the container after destroy.
        xAnimator.removeAllListeners();
        xAnimator = null;

        yAnimator.removeAllListeners();
        yAnimator = null;

        dragContainer = null;

        return super.isDestroyLocked();
    }

    @SuppressWarnings("SameReturnValue")
    public boolean settle()
    {
        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed())
        {
            show();
        }

        return false;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean onDrag(int x, int y)
    {
        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed())
        {
            // The pointer is inside but the container is not yet, so the container is pulled until
            // its centre meets this view's centre. For example, posX 200, width 100 and a
            // container width of 60 give an end x of 200 + 50 - 30 = 220. There is no clamping, so
            // the container may bounce.
            if (shouldDock(x, y))
            {
                xAnimator.removeAllListeners().setOvershootClampingEnabled(false).addListener(new SimpleSpringListener()
                {
                    @Override
                    public void onSpringUpdate(Spring spring)
                    {
                        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed())
                        {
                            dragContainer.posX = (int) spring.getCurrentValue();
                            dragContainer.updatePosition();
                        }
                    }
                }).setCurrentValue(dragContainer.posX).setEndValue((posX + width / 2.0f) - dragContainer.width / 2.0f);


                yAnimator.removeAllListeners().setOvershootClampingEnabled(false).addListener(new SimpleSpringListener()
                {
                    @Override
                    public void onSpringUpdate(Spring spring)
                    {
                        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed())
                        {
                            dragContainer.posY = (int) spring.getCurrentValue();
                            dragContainer.updatePosition();
                        }
                    }
                }).setCurrentValue(dragContainer.posY).setEndValue((posY + height / 2.0f) - dragContainer.height / 2.0f);

                return onSnapped();
            }
            else if (shouldUndock(x, y))
            {
                // The pointer has left while the container is still inside, so the springs now
                // chase the pointer and are clamped to stop on it.
                xAnimator.removeAllListeners().setOvershootClampingEnabled(true).addListener(new SimpleSpringListener()
                {
                    @Override
                    public void onSpringUpdate(Spring spring)
                    {
                        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed())
                        {
                            dragContainer.posX = (int) spring.getCurrentValue();
                            dragContainer.updatePosition();
                        }
                    }
                });

                yAnimator.removeAllListeners().setOvershootClampingEnabled(true).addListener(new SimpleSpringListener()
                {
                    @Override
                    public void onSpringUpdate(Spring spring)
                    {
                        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed())
                        {
                            dragContainer.posY = (int) spring.getCurrentValue();
                            dragContainer.updatePosition();
                        }
                    }
                });

                // The start is reset only from rest, so a spring already moving keeps its speed
                // while its end jumps to the pointer.
                if (xAnimator.isAtRest())
                {
                    xAnimator.setCurrentValue(dragContainer.posX);
                }

                xAnimator.setEndValue(x);

                if (yAnimator.isAtRest())
                {
                    yAnimator.setCurrentValue(dragContainer.posY);
                }

                yAnimator.setEndValue(y);

                return onDocked();
            }
            else if (!isWithin(x, y, dragThreshold))
            {
                // Neither the pointer nor the container is in the zone, so the springs stop moving
                // the container.
                xAnimator.removeAllListeners();
                yAnimator.removeAllListeners();

                return false;
            }

            // The pointer is in the zone and the container is already in, so the springs keep
            // their current target.
            return true;
        }

        return false;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean onRelease()
    {
        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed())
        {
            xAnimator.removeAllListeners();
            yAnimator.removeAllListeners();

            hide();

            if (isWithin(dragContainer.posX, dragContainer.posY, dragThreshold))
            {
                return animateTo(false);
            }
        }

        return false;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean onFling(int x, int y)
    {
        // Flings only count when accepted and inside the wider fling zone.
        return acceptsFlings && isWithin(x, y, flingThreshold) && animateTo(true);

    }

    @SuppressWarnings("SameReturnValue")
    public boolean onCancel()
    {
        if (!destroyed && dragContainer != null && !dragContainer.isDestroyed())
        {
            hide();
        }

        return false;
    }

    @Override
    public boolean isPivotLocked()
    {
        View view = container.getContentGroup();

        view.setPivotX(width / 2.f);
        view.setPivotY(height / 2.f);

        return true;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean onSnapped()
    {
        return true;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean onDocked()
    {
        return true;
    }

    @SuppressWarnings("SameReturnValue")
    public boolean animateTo(boolean hide)
    {
        return false;
    }

    public boolean shouldDock(int x, int y)
    {
        return !destroyed && dragContainer != null && !dragContainer.isDestroyed() && isWithin(x, y, dragThreshold) && !isWithin(dragContainer.posX, dragContainer.posY, dragThreshold);
    }

    public boolean shouldUndock(int x, int y)
    {
        return !destroyed && dragContainer != null && !dragContainer.isDestroyed() && !isWithin(x, y, dragThreshold) && isWithin(dragContainer.posX, dragContainer.posY, dragThreshold);
    }

    public boolean isWithin(int x, int y, float threshold)
    {
        return !destroyed
                && dragContainer != null
                && !dragContainer.isDestroyed()
                && x + dragContainer.width / 2.0f >= posX - (width * threshold)
                && x + dragContainer.width / 2.0f <= posX + width + (width * threshold)
                && y + dragContainer.height / 2.0f >= posY - (height * threshold)
                && y + dragContainer.height / 2.0f <= posY + height + (height * threshold);
    }

    @Override
    public SpringConfig createAnimation(int type)
    {
        // 1 and 2 are the show and hide animations, 11 is the spring used while dragging
        switch (type)
        {
            case 1:
                return SpringConfig.defaultConfig;
            case 2:
                return SpringConfig.defaultConfig;
            case 11:
                // Tension 288 and friction 16, used by both drag springs.
                return new SpringConfig(288, 16);
        }

        return super.createAnimation(type);
    }

    public static class ViewBuilder extends Builder
    {
        protected DraggableView view;

        public ViewBuilder(Context context)
        {
            super(context);
        }

        @Override
        public OverlayWindow create(Context context)
        {
            return view = new DraggableView(context);
        }

        public ViewBuilder setAnchorX(int anchor)
        {
            view.anchorX = anchor;
            return this;
        }

        public ViewBuilder setAnchorY(int anchor)
        {
            view.anchorY = anchor;
            return this;
        }

        public ViewBuilder setAcceptsFlings(boolean acceptsFlings)
        {
            view.acceptsFlings = acceptsFlings;
            return this;
        }

        public ViewBuilder setFlingThreshold(float threshold)
        {
            view.flingThreshold = threshold;
            return this;
        }

        public ViewBuilder setScale(float scale)
        {
            view.scale = scale;

            return this;
        }

        public ViewBuilder setDragThreshold(float threshold)
        {
            view.dragThreshold = threshold;
            return this;
        }

        @Override
        public OverlayWindow build()
        {
            return buildView();
        }

        public DraggableView buildView()
        {
            view.create();

            return view;
        }
    }
}

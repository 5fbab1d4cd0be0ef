/*
 * Lets a user resize an overlay window by dragging a small triangle placed inside the window's
 * content. attach() wires the touch listener, tints the triangle and shadow, and inserts the
 * triangle; attachTo() takes a window's screen half to pick one of four edges and records an
 * anchor point at the middle of that window's right or left side. On touch down a full-screen
 * translucent container holding a shadow view is added to the window manager at the bubble's
 * bounds, moves resize the shadow around the anchor point, and release removes the container and
 * hands the shadow's size to the bubble. clear() drops every reference.
 */
package com.cydera.bubble.handle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.cydera.bubble.OverlayWindow;

/**
 * A corner handle for resizing an {@link OverlayWindow} around an anchor point.
 */
public class EdgeHandle {

    protected Context context;
    protected WindowManager windowManager;
    protected FrameLayout container;
    protected View shadow;
    protected CornerView cornerView;
    protected OverlayWindow.Style style;
    protected OverlayWindow bubble;

    /**
     * The point the shadow grows from, set by attachTo; while it is null, resize changes the
     * shadow's size but not its position.
     */
    protected OverlayWindow.Position anchorPoint;

    protected boolean systemOverlay;
    /**
     * Set by attachTo: 0 left and top halves, 1 right and top, 2 left and bottom, 3 right and
     * bottom. It selects the growth direction in resize and the triangle's gravity.
     */
    protected int edge;

    private EdgeHandle(Context context) {

        this.context = context;

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        container = new FrameLayout(context);
        shadow = new View(context);
        cornerView = new CornerView(context);

    }

    public void attach() {

        // The shadow shows the pending size at half opacity while the real window keeps its old
        // size.
        shadow.setAlpha(.5f);

        cornerView.setOnTouchListener(new View.OnTouchListener() {

            // Raw screen coordinates of the previous event, so each move passes only the change
            // since the last one.
            private int lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();

                        showHandle();

                        return true;

                    case MotionEvent.ACTION_MOVE:

                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();

                        // A move from raw x 300 to 320 passes a width change of +20.
                        resize(rawX - lastX, rawY - lastY);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();


                        return true;

                    case MotionEvent.ACTION_UP:
                        lastX = 0;
                        lastY = 0;

                        // Both UP and CANCEL commit the shadow's size, so an interrupted drag
                        // still applies what was dragged.
                        hideHandle();

                        return true;

                    case MotionEvent.ACTION_CANCEL:

                        lastX = 0;
                        lastY = 0;

                        hideHandle();

                        return true;
                }

                // Other actions are not consumed.
                return false;
            }
        });

        applyTint();

        addToBubble();
    }

    public void attachTo(OverlayWindow window) {

        if (window == null) return;

        boolean inLeftHalf = window.isInLeftHalf();
        boolean inTopHalf = window.isInTopHalf();
        // A window at x 0, y 100, 300 wide and 200 high in the left and top halves gets edge 0 and
        // anchor point (300, 200).
        if (inLeftHalf && inTopHalf) {
            edge = 0;
            anchorPoint = new OverlayWindow.Position(window.getX() + window.getWidth(), window.getY() + window.getHeight() / 2);
        } else if (!inLeftHalf && inTopHalf) {
            edge = 1;
            anchorPoint = new OverlayWindow.Position(window.getX(), window.getY() + window.getHeight() / 2);
        } else if (inLeftHalf) {
            edge = 2;
            anchorPoint = new OverlayWindow.Position(window.getX() + window.getWidth(), window.getY() + window.getHeight() / 2);
        } else {
            edge = 3;
            anchorPoint = new OverlayWindow.Position(window.getX(), window.getY() + window.getHeight() / 2);
        }

        applyGravity();
    }

    private void applyTint() {

        if (style == null) return;

        // Each channel is scaled to 80 percent and truncated, so red 200 becomes 160; the same
        // shade colours the triangle and the shadow.
        int r = (int) (Color.red(style.primaryColor) * 0.8f);
        int g = (int) (Color.green(style.primaryColor) * 0.8f);
        int b = (int) (Color.blue(style.primaryColor) * 0.8);


        cornerView.setColor(Color.rgb(r, g, b));
        shadow.setBackgroundColor(Color.rgb(r, g, b));
    }

    private void applyGravity() {
        switch (edge) {
            case 0:
                // The triangle goes in the corner facing away from the anchor point's side, low
                // for the top-half edges and high for the bottom-half ones.
                cornerView.setGravity(Gravity.END | Gravity.BOTTOM);
                break;
            case 1:
                cornerView.setGravity(Gravity.START | Gravity.BOTTOM);
                break;
            case 2:
                cornerView.setGravity(Gravity.END | Gravity.TOP);
                break;
            case 3:
                cornerView.setGravity(Gravity.START | Gravity.TOP);
                break;
        }
    }

    private void addToBubble() {

        if (context == null || bubble == null || bubble.getContainer() == null) return;

        // A 24 dp square triangle, put in the content group when there is one and otherwise
        // straight into the window's container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(OverlayWindow.DisplayUtils.dpToPx(context, 24f), OverlayWindow.DisplayUtils.dpToPx(context, 24f));

        if (bubble.getContainer().getContentGroup() != null)
            bubble.getContainer().getContentGroup().addView(cornerView, params);
        else
            bubble.getContainer().addView(cornerView, params);

        // The shadow lives in this handle's own container, which is added to the window manager
        // only during a drag.
        container.addView(shadow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void showHandle() {

        // Returns if the container is already attached, so a repeated DOWN does not add it twice.
        if (this.bubble == null || container.getParent() != null) return;

        windowManager.addView(container, createLayoutParams());

        shadow.setX(bubble.getX());
        shadow.setY(bubble.getY());

        // The shadow starts at the bubble's exact bounds, and resize grows it from these layout
        // params.
        shadow.getLayoutParams().width = bubble.getWidth();
        shadow.getLayoutParams().height = bubble.getHeight();
    }


    private void resize(int width, int height) {

        if (this.context == null) return;

        // Edges 0 and 2 widen on a rightward drag and edges 1 and 3 on a leftward one; edges 0 and
        // 1 grow taller on a downward drag and edges 2 and 3 on an upward one. Width 300 with a
        // change of +20 gives 320 at edge 0 and 280 at edge 1.
        float newWidth = edge == 0 || edge == 2 ? (shadow.getLayoutParams().width + width) : (shadow.getLayoutParams().width - width);

        float newHeight = edge == 0 || edge == 1 ? (shadow.getLayoutParams().height + height) : (shadow.getLayoutParams().height - height);

        // A change that would make either size negative is dropped whole, leaving the shadow as it
        // was.
        if (newWidth < 0 || newHeight < 0) return;

        shadow.getLayoutParams().width = (int) newWidth;
        shadow.getLayoutParams().height = (int) newHeight;

        // Setting the params again makes the view lay out with the new size.
        shadow.setLayoutParams(shadow.getLayoutParams());

        if (anchorPoint != null) {
            // Edges 0 and 2 keep the left side on the anchor point and edges 1 and 3 the right
            // side. The shadow is centred vertically on the point and kept on screen: point y 200
            // and height 500 give -50, clamped to 0; on a 1920 high screen a top of 1500 with
            // height 500 becomes 1420.
            float newX = edge == 0 || edge == 2 ? anchorPoint.x : anchorPoint.x - newWidth;
            float newY = anchorPoint.y - newHeight / 2f;

            shadow.setX(newX);
            shadow.setY(newY < 0 ? 0 : newY > OverlayWindow.DisplayUtils.getScreenHeight(context) - newHeight ? OverlayWindow.DisplayUtils.getScreenHeight(context) - newHeight : newY);
        }
    }

    private void hideHandle() {
        if (bubble == null || container.getParent() == null) return;

        windowManager.removeView(container);

        // Only the size is handed back; the bubble's position is not set here.
        bubble.setRequestedWidth(shadow.getLayoutParams().width);

        bubble.setRequestedHeight(shadow.getLayoutParams().height);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // Full screen, not focusable and not touch modal, so touches outside it go to the windows
        // below; the system error type is used when systemOverlay is set, the phone type
        // otherwise.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                systemOverlay ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSLUCENT);

        // Top-left gravity lines the container up with the screen origin, so the shadow's x and y
        // match the bubble's screen coordinates.
        params.gravity = Gravity.START | Gravity.TOP;

        return params;
    }

    public void clear() {
        anchorPoint = null;
        style = null;
        container = null;
        shadow = null;
        cornerView = null;
        bubble = null;
        windowManager = null;
        context = null;
    }

    public void setStyle(OverlayWindow.Style style) {
        // A null style is ignored and the current tint is kept.
        if (style != null) {
            this.style = style;
            applyTint();
        }
    }


    public static class Builder {

        private EdgeHandle handle;

        public Builder(Context context) {
            handle = new EdgeHandle(context);
        }

        public Builder setBubble(OverlayWindow bubble) {
            handle.bubble = bubble;
            return this;
        }

        public Builder setSystemOverlay(boolean overlay) {
            handle.systemOverlay = overlay;
            return this;
        }

        public Builder setStyle(OverlayWindow.Style style) {
            handle.style = style;
            return this;
        }

        /**
         * attach() runs here, so bubble and style must be set before build for the triangle to be
         * added and tinted.
         */
        public EdgeHandle build() {
            handle.attach();
            return handle;
        }
    }

    public static class CornerView extends View {

        private Path path;
        private Paint paint;

        public CornerView(Context context) {
            super(context);

            this.path = new Path();
            this.paint = new Paint();

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(Color.TRANSPARENT);
        }


        public void setColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        public void setGravity(int gravity) {

            // Layout params exist only once the view has been added to a parent; before that only
            // the redraw happens.
            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) getLayoutParams());

            if (params != null) {
                params.gravity = gravity;

                setLayoutParams(params);
            }

            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {

            if (getLayoutParams() == null) return;

            path.reset();

            // The triangle fills the half of the square toward the gravity's corner: top-left,
            // bottom-right, bottom-left or top-right. Any other gravity draws an empty path.
            switch (((FrameLayout.LayoutParams) getLayoutParams()).gravity) {
                case Gravity.START | Gravity.TOP:
                    path.moveTo(0, 0);
                    path.lineTo(getWidth(), 0);
                    path.lineTo(0, getHeight());
                    path.close();
                    break;
                case Gravity.END | Gravity.BOTTOM:
                    path.moveTo(getWidth(), 0);
                    path.lineTo(getWidth(), getHeight());
                    path.lineTo(0, getHeight());
                    break;
                case Gravity.START | Gravity.BOTTOM:
                    path.moveTo(0, 0);
                    path.lineTo(getWidth(), getHeight());
                    path.lineTo(0, getHeight());
                    path.close();
                    break;
                case Gravity.END | Gravity.TOP:
                    path.moveTo(0, 0);
                    path.lineTo(getWidth(), 0);
                    path.lineTo(getWidth(), getHeight());
                    path.close();
                    break;
            }

            canvas.drawPath(path, paint);
        }
    }

}

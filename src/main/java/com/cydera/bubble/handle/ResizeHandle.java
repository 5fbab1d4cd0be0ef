/*
 * Lets a user resize an overlay window by dragging a triangle in one of its bottom corners,
 * optionally at a fixed aspect ratio. attach() sets up the touch listener, tint and triangle;
 * updateCorner() picks the bottom corner from the bubble's screen half. Touch down first moves the
 * bubble fully onto the screen, then adds a full-screen translucent container whose shadow view
 * copies the bubble's bounds. Moves resize the shadow while its top edge and the side opposite the
 * triangle stay put, and release removes the container, gives the shadow's size and position to
 * the bubble and calls snapToEdge.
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
 * A corner handle for resizing an {@link OverlayWindow}.
 */
public class ResizeHandle {

    protected Context context;
    protected WindowManager windowManager;
    protected FrameLayout container;
    protected View shadow;
    protected TriangleView cornerView;
    protected OverlayWindow.Style style;
    protected OverlayWindow bubble;


    protected boolean systemOverlay;
    /**
     * 0 puts the triangle bottom-left and 1 bottom-right; updateCorner picks 1 when the bubble is
     * in the left half.
     */
    protected int corner;
    /**
     * 0 means the height follows the vertical drag; otherwise height = width * aspectRatio.
     */
    protected double aspectRatio;

    private ResizeHandle(Context context) {

        this.context = context;

        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        container = new FrameLayout(context);
        shadow = new View(context);
        cornerView = new TriangleView(context);

    }

    public void attach() {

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

                        resize(rawX - lastX, rawY - lastY);

                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();


                        return true;

                    case MotionEvent.ACTION_UP:
                        lastX = 0;
                        lastY = 0;

                        // Both UP and CANCEL commit the shadow's bounds, so an interrupted drag
                        // still applies.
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

    private void applyTint() {
        if (style == null) return;

        // Each channel is scaled to 80 percent and truncated, so green 100 becomes 80; the
        // triangle and shadow share the shade.
        int r = (int) (Color.red(style.primaryColor) * 0.8f);
        int g = (int) (Color.green(style.primaryColor) * 0.8f);
        int b = (int) (Color.blue(style.primaryColor) * 0.8);

        cornerView.setColor(Color.rgb(r, g, b));
        shadow.setBackgroundColor(Color.rgb(r, g, b));
    }

    private void applyGravity() {
        // Only corners 0 and 1 are handled; any other value leaves the gravity unchanged.
        switch (corner) {
            case 0:
                cornerView.setGravity(Gravity.START | Gravity.BOTTOM);
                break;
            case 1:
                cornerView.setGravity(Gravity.END | Gravity.BOTTOM);
                break;
        }
    }

    private void addToBubble() {

        if (context == null || bubble == null || bubble.getContainer() == null) return;

        // A 20 dp square triangle, put in the content group when there is one and otherwise
        // straight into the window's container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(OverlayWindow.DisplayUtils.dpToPx(context, 20f), OverlayWindow.DisplayUtils.dpToPx(context, 20f));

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

        // The bubble is pulled onto the screen before its bounds are copied: x -30 becomes 0, and
        // on a 1080 wide screen a 400 wide bubble at x 900 moves to 680.
        if (this.bubble.getX() < 0) {
            this.bubble.setX(0);
        }

        if (this.bubble.getY() < 0) {
            this.bubble.setY(0);
        }

        if (bubble.getX() + bubble.getWidth() > OverlayWindow.DisplayUtils.getScreenWidth(context)) {
            bubble.setX(OverlayWindow.DisplayUtils.getScreenWidth(context) - bubble.getWidth());
        }

        if (bubble.getY() + bubble.getHeight() > OverlayWindow.DisplayUtils.getScreenHeight(context)) {
            bubble.setY(OverlayWindow.DisplayUtils.getScreenHeight(context) - bubble.getHeight());
        }

        windowManager.addView(container, createLayoutParams());

        shadow.setX(bubble.getX());
        shadow.setY(bubble.getY());

        // The shadow starts at the bubble's exact bounds, and resize grows it from these layout
        // params.
        shadow.getLayoutParams().width = bubble.getWidth();
        shadow.getLayoutParams().height = bubble.getHeight();
    }


    private void resize(int width, int height) {

        if (this.bubble == null) return;

        // Corner 1 widens on a rightward drag and corner 0 on a leftward one. With ratio 0.5,
        // width 400 and a change of +20 give 420 wide and 210 high; with ratio 0 the height just
        // adds the vertical change.
        float newWidth = corner == 1 ? (shadow.getLayoutParams().width + width) : (shadow.getLayoutParams().width - width);

        float newHeight = aspectRatio == 0 ? (shadow.getLayoutParams().height + height) : (int) (newWidth * aspectRatio);

        // A change that would make either size negative is dropped whole.
        if (newWidth < 0 || newHeight < 0) return;

        shadow.getLayoutParams().width = (int) newWidth;
        shadow.getLayoutParams().height = (int) newHeight;

        shadow.setLayoutParams(shadow.getLayoutParams());

        // Corner 0 keeps the bubble's right edge: bubble x 100, width 400 and new width 450 give x
        // 50. Corner 1 keeps the left edge, and the top always stays at the bubble's y.
        shadow.setX(corner == 0 ? bubble.getX() + bubble.getWidth() - newWidth : bubble.getX());
        shadow.setY(bubble.getY());
    }

    private void hideHandle() {
        if (bubble == null || container.getParent() == null) return;

        windowManager.removeView(container);

        // Size and position are set before snapToEdge, so snapping starts from the shadow's final
        // bounds.
        bubble.setRequestedSize(new OverlayWindow.Size(shadow.getLayoutParams().width, shadow.getLayoutParams().height));

        bubble.setPosition(new OverlayWindow.Position((int) shadow.getX(), (int) shadow.getY()));

        bubble.snapToEdge();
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

        params.gravity = Gravity.START | Gravity.TOP;

        return params;
    }

    public void clear() {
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

    public void updateCorner() {
        // Reads the bubble's current half, so it needs a bubble and gives a new answer after each
        // move or dock change.
        if (bubble.isInLeftHalf()) {
            corner = 1;
        } else {
            corner = 0;
        }

        applyGravity();
    }

    public static class Builder {

        private ResizeHandle handle;

        public Builder(Context context) {
            handle = new ResizeHandle(context);
        }

        public Builder setBubble(OverlayWindow bubble) {
            handle.bubble = bubble;
            return this;
        }

        public Builder setSystemOverlay(boolean overlay) {
            handle.systemOverlay = overlay;
            return this;
        }

        public Builder setAspectRatio(double aspectRatio) {
            handle.aspectRatio = aspectRatio;
            return this;
        }

        public Builder setStyle(OverlayWindow.Style style) {
            handle.style = style;
            return this;
        }

        /**
         * attach() runs here, so bubble, style and aspect ratio must be set before build.
         */
        public ResizeHandle build() {
            handle.attach();
            return handle;
        }
    }

    public static class TriangleView extends View {

        private Path path;
        private Paint paint;

        public TriangleView(Context context) {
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

            // The triangle fills the half of the square toward the gravity's corner; updateCorner
            // only sets bottom-left or bottom-right, and any unlisted gravity draws nothing.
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

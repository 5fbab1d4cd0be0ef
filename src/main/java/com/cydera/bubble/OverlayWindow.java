/*
 * Manages a floating view added through the system window manager. A Builder fills fields and
 * calls create(), which builds a touch-aware container, lets a subclass inflate content in
 * onInit(), measures it and registers for screen broadcasts. The window must then be attached, by
 * addToWindow() or by show() when autoShow is set, before show() springs it in on alpha and scale;
 * hide() springs it out and may then remove or destroy it. Touches go from the container to a
 * DragTracker that separates taps, long presses and drags, moves the window, and on release may
 * spring it to a side edge, either gently or as a fling. Most steps pass through an overridable
 * lock or hook that returns false or does nothing by default, and most operations return early
 * once destroy() has set the destroyed flag.
 */
package com.cydera.bubble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import org.apache.commons.math3.stat.regression.SimpleRegression;

import java.util.ArrayList;

/**
 * Subclasses give content in onInit() and behaviour by overriding the no-op hooks at the end;
 * fields are protected so the Builder and subclasses write them directly.
 */
@SuppressWarnings({"FieldCanBeLocal", "UnusedParameters"})
public class OverlayWindow {

    // onOverlayCreated fires inside create() right after content is inflated, before sizing and
    // receiver registration; onOverlayDestroyed fires in destroy() after the window is removed but
    // before springs, container and context are released.
    public interface Listener {
        public void onOverlayCreated(OverlayWindow overlay);

        public void onOverlayDestroyed(OverlayWindow overlay);
    }

    // Root view of the overlay window. It routes key events and touches to abstract hooks, which
    // OverlayWindow's anonymous subclass forwards to the outer window, and it reports
    // visible-frame changes noticed while measuring.
    public static abstract class TouchLayout extends FrameLayout {
        /**
         * Last visible-frame size passed to onSizeChanged; both start at 0, so the first nonzero
         * frame always counts as a change.
         */
        private int lastWidth;
        private int lastHeight;

        public TouchLayout(Context context) {
            super(context);
        }

        /**
         * Forwards touches on the child from getTouchable() into this layout's onTouchEvent. With
         * a null touchable, as the default getTouchableView gives, no listener is attached and
         * only touches dispatched to this layout itself reach the hooks.
         */
        public void attachTouchListener() {
            if (getTouchable() != null) {
                getTouchable().setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // The hook result is discarded; returning true keeps the touchable child
                        // receiving the rest of the gesture.
                        onTouchEvent(event);
                        return true;
                    }
                });
            }
        }

        /**
         * Called from destroy() so the touchable child no longer holds a listener that leads back
         * into this layout.
         */
        public void detachTouchListener() {
            if (getTouchable() != null) {
                getTouchable().setOnTouchListener(null);
            }
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // A hook returning true consumes the key and skips the default dispatch.
            return onDispatchKey(event) || super.dispatchKeyEvent(event);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            return onDispatchKeyPreIme(event) || super.dispatchKeyEventPreIme(event);
        }

        public ViewGroup getContentGroup() {
            // Child 0 is taken as the content group. updatePosition, updatePivot and the scale
            // springs use the result directly, so the first child must be a ViewGroup.
            return getChildAt(0) == null || !(getChildAt(0) instanceof ViewGroup) ? null : (ViewGroup) getChildAt(0);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean result;
            // onInterceptTouch sees every event first; when it returns true, as handleTouchScale
            // does after destroy or while the window is not in state 1, the event never reaches
            // the down, move or up hooks.
            if (onInterceptTouch(event)) {
                result = true;
            } else {
                // getAction() keeps the pointer-index bits, so secondary-pointer down and up
                // events fall to the default case instead of the hooks.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        result = onTouchDown(event);
                        break;

                    case MotionEvent.ACTION_UP:
                        result = onTouchUp(event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        result = onTouchMove(event);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        result = onTouchCancel(event);
                        break;

                    case MotionEvent.ACTION_OUTSIDE:
                        result = onTouchOutside(event);
                        break;

                    default:
                        result = super.onTouchEvent(event);
                        break;
                }
            }

            return result;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The parent's measurement is kept; this override only watches the window's visible
            // display frame, which changes when system UI such as the soft keyboard covers part of
            // the screen.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            Size size = DisplayUtils.getVisibleFrame(this);

            // Example: last report 1080x1920, the frame shrinks to 1080x1100, so direction is 1;
            // when it returns to 1080x1920 the height grew and direction is 2.
            if (size != null && (size.width != 0 || size.height != 0) && (size.width != lastWidth || size.height != lastHeight)) {
                // 2 when the visible height grew, 1 otherwise
                int direction = size.height > lastHeight ? 2 : 1;

                // Stored before the callback because onSizeChanged calls updateSize, which
                // measures this layout again; that nested onMeasure then sees no change and does
                // not report again.
                lastWidth = size.width;
                lastHeight = size.height;

                onSizeChanged(size, direction);
            }
        }

        public abstract void onSizeChanged(Size size, int direction);

        public abstract boolean onDispatchKey(KeyEvent event);

        public abstract boolean onInterceptTouch(MotionEvent event);

        public abstract boolean onDispatchKeyPreIme(KeyEvent event);

        public abstract boolean onTouchOutside(MotionEvent event);

        public abstract boolean onTouchDown(MotionEvent event);

        public abstract boolean onTouchMove(MotionEvent event);

        public abstract boolean onTouchUp(MotionEvent event);

        public abstract boolean onTouchCancel(MotionEvent event);

        public abstract View getTouchable();
    }

    // A subclass gives create(context) to build the concrete window. Setters write fields before
    // build(), and they must come first because create() reads useOverlayType, focusable,
    // passThrough and adjustForKeyboard when it builds the layout params.
    public static abstract class Builder {
        protected OverlayWindow overlay;

        public Builder(Context context) {
            // Runs the OverlayWindow constructor, so its null-context and overlay-permission
            // checks throw from here.
            overlay = create(context);
        }

        public Builder setWindowId(long windowId) {
            overlay.windowId = windowId;
            return this;
        }

        public Builder setX(int x) {
            overlay.posX = x;
            return this;
        }

        public Builder setY(int y) {
            overlay.posY = y;
            return this;
        }

        public Builder setWidth(int width) {
            overlay.requestedWidth = width;
            return this;
        }

        public Builder setHeight(int height) {
            overlay.requestedHeight = height;
            return this;
        }

        /**
         * Fraction of the width allowed past a side edge when snapped; width 200 with ratio 0.25
         * gives a left target x of -50 and a right target of screenWidth - 150.
         */
        public Builder setHiddenRatio(float hiddenRatio) {
            overlay.hiddenRatio = hiddenRatio;
            return this;
        }

        /**
         * Scale the content springs to while pressed; left unset, the Float.MIN_VALUE sentinel
         * turns the press scale off in handleTouchScale.
         */
        public Builder setTapScale(float tapScale) {
            overlay.tapScale = tapScale;
            return this;
        }

        public Builder setStyle(Style style) {
            overlay.style = style;
            return this;
        }

        /**
         * createLayoutParams then uses TYPE_SYSTEM_ERROR instead of TYPE_PHONE and adds
         * FLAG_SHOW_WHEN_LOCKED.
         */
        public Builder setUseOverlayType(boolean useOverlayType) {
            overlay.useOverlayType = useOverlayType;
            return this;
        }

        /**
         * When true, createLayoutParams takes getSoftInputMode(), and unless focusable is also
         * true the move and up hooks skip all drag, tap and long-press handling.
         */
        public Builder setAdjustForKeyboard(boolean adjust) {
            overlay.adjustForKeyboard = adjust;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            overlay.focusable = focusable;
            return this;
        }

        public Builder setPassThrough(boolean passThrough) {
            overlay.passThrough = passThrough;
            return this;
        }

        /**
         * Read by show() to set overshoot clamping on the entrance spring and to decide whether
         * its onSpringAtRest marks the window shown.
         */
        public Builder setSkipAnimation(boolean skipAnimation) {
            overlay.skipAnimation = skipAnimation;
            return this;
        }

        public Builder setListener(Listener listener) {
            overlay.listener = listener;
            return this;
        }

        /**
         * Builds and measures the content but does not attach the window; call addToWindow() or
         * set autoShow before show().
         */
        public OverlayWindow build() {
            overlay.create();
            return overlay;
        }

        public abstract OverlayWindow create(Context context);
    }

    // getThemedContext wraps the context with themeRes, and inflate() uses that themed context
    // whenever a style is set.
    public static class Style {
        public int primaryDarkColor;
        public int accentColor;
        public int primaryColor;
        public int themeRes;
    }

    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class Position {
        public int x;
        public int y;

        public Position() {
        }

        public Position(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    // Each helper returns 0, or null, for a null context or view instead of throwing.
    public static class DisplayUtils {
        public static int getScreenWidth(Context context) {
            return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
        }

        public static int getScreenHeight(Context context) {
            // Subtracts 24dp from the display height; updatePosition clamps y against this reduced
            // value.
            return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels - dpToPx(context, 24f);
        }

        public static int dpToPx(Context context, float dp) {
            // The cast truncates toward zero: 10dp at density 2.625 is 26.25, stored as 26.
            return context == null ? 0 : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }

        /**
         * Size of the display area visible to the view's window, not the view's own size.
         */
        public static Size getVisibleFrame(View view) {
            if (view == null) {
                return null;
            } else {
                Size size = new Size();
                Rect r = new Rect();

                view.getWindowVisibleDisplayFrame(r);

                size.width = r.width();
                size.height = r.height();
                return size;
            }
        }
    }

    // Per-gesture touch state shared by the container's touch hooks and snapToEdge: where the
    // press began, the finger's offset inside the window, a drag flag, the last five window
    // positions, and the spring values and regression derived from them on release.
    public static class DragTracker {
        public boolean pressed;
        public boolean dragging;
        public int offsetX;
        public int offsetY;
        public int downRawX;
        public int downRawY;
        public long downTime;
        public long upTime;
        /**
         * Reset on every ACTION_DOWN, so these sentinels only matter for a move that arrives with
         * no preceding down.
         */
        public int lastRawX = Integer.MIN_VALUE;
        public int lastRawY = Integer.MIN_VALUE;
        /**
         * Holds window positions (posX/posY), not finger positions, recorded on each drag move.
         */
        public ArrayList<TouchSample> samples = new ArrayList<>();

        public float velocity;
        public float tension;
        public float friction;

        public int targetX;
        public SimpleRegression flinger;

        public void addSample(int posX, int posY) {
            // Keeps at most five samples: once five are held, the oldest is dropped before the new
            // one is added.
            if (samples.size() > 4) {
                samples.remove(0);
            }

            TouchSample sample = new TouchSample();

            sample.x = posX;
            sample.y = posY;
            // Wall-clock milliseconds; computeVelocity divides by the span between the first and
            // last sample.
            sample.time = System.currentTimeMillis();

            samples.add(sample);
        }

        public void clearSamples() {
            samples.clear();
        }

        /**
         * Velocity is in dp per second, taken between the oldest and newest sample. For example,
         * 300px at density 2 over 100ms is 150dp / 0.1s = 1500dp/s. That gives tension =
         * min(1500/4, 256) = 256, and because 1500 > 512 the drag counts as a fling.
         */
        public boolean computeVelocity(Resources res) {
            boolean flingMode;

            // With fewer than two samples, as after a tap, velocity is zeroed and tension and
            // friction keep whatever values they had.
            if (samples.isEmpty() || samples.size() == 1) {
                velocity = 0;
                flingMode = false;
            } else {
                float dx = (samples.get(samples.size() - 1).x - samples.get(0).x) / res.getDisplayMetrics().density;
                float dy = (samples.get(samples.size() - 1).y - samples.get(0).y) / res.getDisplayMetrics().density;
                float dt = (samples.get(samples.size() - 1).time - samples.get(0).time) / 1000f;

                // Straight-line distance from first to last sample over the elapsed time; the path
                // in between is ignored.
                velocity = Math.abs((float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)) / dt);
                tension = velocity / 4f < 256f ? velocity / 4f : 256f;
                friction = 16f;
                // snapToEdge uses this result to choose the fling over the gentle side spring.
                flingMode = velocity > 512f;
            }

            return flingMode;
        }

        /**
         * Picks the side the window was moving toward rather than the nearer side: if the first
         * sample's x exceeds the last one's, it flings left. Example: samples from x 600 to x 300,
         * width 200, ratio 0.25 give targetX -50.
         */
        public void computeTarget(OverlayWindow overlay) {
            int targetLeft = 0 - (int) (overlay.hiddenRatio * overlay.width);
            int targetRight = overlay.screenWidth - overlay.width + (int) (overlay.hiddenRatio * overlay.width);

            targetX = samples.get(0).x > samples.get(samples.size() - 1).x ? targetLeft : targetRight;

            // Fits y as a linear function of x over the same samples, so the fling can keep the
            // window on the drag's line while the spring moves x.
            flinger = new SimpleRegression();

            for (TouchSample sample : samples) {
                flinger.addData(sample.x, sample.y);
            }
        }

        public int predictPosition(int posX, int posY) {
            // Returns posY unchanged until computeTarget has built a fit.
            return flinger != null ? (int) flinger.predict(posX) : posY;
        }
    }

    public static class TouchSample {
        public int x;
        public int y;
        public long time;
    }

    protected long windowId;
    protected int posX;
    protected int posY;
    // minWidth/minHeight are floors applied after measuring; measuredMin* cap the measure size
    // when set, with MIN_VALUE meaning the visible frame is the cap; width/height hold the last
    // applied window size and stay MIN_VALUE until updateSize gets that far.
    protected int minWidth = 0;
    protected int measuredMinWidth = Integer.MIN_VALUE;
    protected int width = Integer.MIN_VALUE;
    protected int requestedWidth;
    protected int minHeight = 0;
    protected int measuredMinHeight = Integer.MIN_VALUE;
    protected int height = Integer.MIN_VALUE;
    protected int requestedHeight;
    // Filled by updateScreenSize, first through handleConfigChange in create(); 0 before that.
    protected int screenWidth;
    protected int screenHeight;
    protected Style style;
    protected Context context;
    protected Listener listener;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    protected TouchLayout container;
    protected DragTracker dragTracker;
    // scaleAnimator drives the show, hide and press-scale animations, positionAnimator drives edge
    // snapping; each new use removes the previous listeners, so only the latest animation's
    // callbacks run.
    protected Spring scaleAnimator;
    protected Spring positionAnimator;
    protected SpringSystem animator;

    protected float hiddenRatio;
    protected float alpha = 1;
    protected float tapScale = Float.MIN_VALUE;

    // 0 hidden, 1 shown, 2 hiding, 3 showing
    protected int state;
    // When set, show() attaches the window if needed and a finished hide() detaches it.
    protected boolean autoShow;
    protected boolean attached;
    // Set once by destroy(); nearly every method checks it first because destroy() nulls the
    // container, springs and context.
    protected boolean destroyed;
    protected boolean useOverlayType;
    protected boolean adjustForKeyboard;
    protected boolean focusable;
    protected boolean destroyOnHide;
    protected boolean passThrough;
    protected boolean skipAnimation;
    // These have no setters here and default to false; createLayoutParams reads noLimits and
    // keepScreenOn during create(), so a subclass must set those before then.
    protected boolean draggable;
    protected boolean snapToEdge;
    protected boolean noLimits;
    protected boolean keepScreenOn;
    protected boolean overflowVisible;

    // Registered at the end of create() and unregistered in destroy(); each action is compared on
    // its own, and broadcasts after destroy are ignored.
    protected BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (destroyed) {
                return;
            }

            // Closing system dialogs is routed to the home-key handler, so it reaches
            // onHomePressed just like a KEYCODE_HOME key-up.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                handleHomeKey();
            }

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                onScreenOn();
            }

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                onScreenOff();
            }

            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                onUserPresent();
            }
        }
    };

    protected OverlayWindow(Context context) {
        if (context == null) {
            throw new RuntimeException("Context can not be null.");
        }

        // From API 23 the overlay permission is checked here and a missing one throws; earlier
        // releases get no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            throw new RuntimeException("Permission for system overlay required.");
        }

        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.dragTracker = new DragTracker();
        // One SpringSystem per window with both springs created up front, so later calls only swap
        // listeners and configs; destroy() tears all three down.
        this.animator = SpringSystem.create();
        this.scaleAnimator = this.animator.createSpring();
        this.positionAnimator = this.animator.createSpring();
    }

    // Order matters: layout params exist before onInit so subclasses can read them, onInit must
    // add a child, the listener fires before sizing, screen size, style, alpha and size are then
    // applied, and onCreated runs last with the receiver registered.
    public void create() {
        if (destroyed || context == null) {
            return;
        }

        container = new TouchLayout(context) {
            @Override
            public boolean onDispatchKey(KeyEvent event) {
                return onKeyEvent(event);
            }

            @Override
            public boolean onDispatchKeyPreIme(KeyEvent event) {
                // On back key-up the window measures again, since a back press seen before the
                // input method can close the keyboard and change the visible frame.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    updateSize();
                }

                return OverlayWindow.this.onPreImeKeyEvent(event);
            }

            @Override
            public boolean onInterceptTouch(MotionEvent event) {
                // A true result blocks the event outright; otherwise the press-scale spring has
                // been started and the hooks run as usual.
                return handleTouchScale(event);
            }

            @Override
            public void onSizeChanged(Size size, int direction) {
                // The subclass hook runs before measuring again, so size changes it makes through
                // requested sizes are applied by the updateSize that follows.
                onFrameChanged(direction);
                updateSize();
            }

            @Override
            public boolean onTouchOutside(MotionEvent event) {
                // Outside touches arrive through FLAG_WATCH_OUTSIDE_TOUCH; they end any press, and
                // handleTouchOutside decides whether they are consumed.
                dragTracker.pressed = false;
                return dispatchTouch(event);
            }

            @Override
            public boolean onTouchDown(MotionEvent event) {
                // Each gesture starts with no samples. The offsets record where inside the window
                // the finger landed so moves keep that point under it: window at (100, 400) and
                // touch at raw (130, 420) give offsets (30, 20).
                dragTracker.clearSamples();

                dragTracker.pressed = true;
                dragTracker.downTime = System.currentTimeMillis();
                dragTracker.downRawX = dragTracker.lastRawX = (int) event.getRawX();
                dragTracker.downRawY = dragTracker.lastRawY = (int) event.getRawY();
                dragTracker.offsetX = (int) event.getRawX() - posX;
                dragTracker.offsetY = (int) event.getRawY() - posY;

                return false;
            }

            @Override
            public boolean onTouchMove(MotionEvent event) {
                // Same guard as onTouchUp: with adjustForKeyboard on and focusable off, moves
                // never start a drag.
                if (focusable || !adjustForKeyboard) {
                    // The threshold uses the raw position saved by the previous move, so a drag
                    // starts on the first move after one that was at least 12px from the down
                    // point on either axis.
                    int deltaX = dragTracker.lastRawX - dragTracker.downRawX;
                    int deltaY = dragTracker.lastRawY - dragTracker.downRawY;

                    dragTracker.lastRawX = (int) event.getRawX();
                    dragTracker.lastRawY = (int) event.getRawY();

                    if (dragTracker.dragging || Math.abs(deltaX) >= 12 || Math.abs(deltaY) >= 12) {
                        if (!dragTracker.dragging) {
                            onDragStart();
                        }

                        dragTracker.dragging = true;

                        // Multi-touch moves keep the drag flag but do not move the window.
                        if (event.getPointerCount() == 1) {
                            int moveX = (int) event.getRawX() - dragTracker.offsetX;
                            int moveY = (int) event.getRawY() - dragTracker.offsetY;

                            // The sample records the window position before this move is applied.
                            dragTracker.addSample(posX, posY);

                            // isMoveLocked is true when isWithinBounds returns true, so an
                            // override returning true there holds the window in place.
                            if (draggable && !isMoveLocked(moveX, moveY)) {
                                posX = moveX;
                                posY = moveY;
                                updatePosition();
                            }
                        }
                    }
                }

                return false;
            }

            @Override
            public boolean onTouchUp(MotionEvent event) {
                boolean consume = false;
                dragTracker.pressed = false;

                // A finished drag hands off to onDragEnd, which may snap. Otherwise consumeTap may
                // swallow the release, and then a hold over 1000ms is a long press and anything
                // shorter a tap: down at t=0 and up at t=1200 call handleLongPress.
                if (focusable || !adjustForKeyboard) {
                    dragTracker.upTime = System.currentTimeMillis();

                    if (dragTracker.dragging) {
                        onDragEnd();
                        dragTracker.dragging = false;
                    } else {
                        if (consumeTap()) {
                            consume = true;
                        } else {
                            if (dragTracker.upTime - dragTracker.downTime > 1000) {
                                consume = handleLongPress();
                            } else {
                                consume = handleTap();
                            }
                        }
                    }
                }

                return consume;
            }

            @Override
            public boolean onTouchCancel(MotionEvent event) {
                // A cancel clears the drag without onDragEnd, so no edge snap runs.
                dragTracker.pressed = false;
                dragTracker.dragging = false;
                return consumeTap();
            }

            @Override
            public View getTouchable() {
                // Subclasses name the child whose touches are forwarded; the default null attaches
                // no listener.
                return OverlayWindow.this.getTouchableView(this);
            }
        };

        // Built before onInit, so the flags come from fields set by the Builder or the subclass
        // constructor.
        layoutParams = createLayoutParams();

        onInit();

        // getContentGroup treats child 0 as the content, so onInit must have inflated or added it
        // by now.
        if (container.getChildCount() == 0) {
            throw new RuntimeException("Layout needs at least one child.");
        }

        container.attachTouchListener();

        if (listener != null) {
            listener.onOverlayCreated(this);
        }

        // Runs updateScreenSize first so screenWidth/screenHeight are known before positions are
        // clamped.
        handleConfigChange(context.getResources().getConfiguration());
        applyStyle();
        applyAlpha();
        updateSize();

        IntentFilter screenFilter = new IntentFilter();

        screenFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);

        // With no handler given, broadcasts arrive on the main thread; destroy() unregisters this
        // receiver.
        context.registerReceiver(screenReceiver, screenFilter);

        onCreated();
    }

    // Hook for subclasses to add content, for example through inflate(layout); it runs before the
    // child-count check.
    public void onInit() {

    }

    public void onCreated() {

    }

    public void restoreState(Parcelable state) {
        if (destroyed) {
            return;
        }

        onRestoreState(state);
    }

    public void onRestoreState(Parcelable state) {

    }

    // An override of isConfigHandled returning true skips everything below. Otherwise a snap in
    // flight loses its listeners and stops moving the window before the new screen and window
    // sizes are measured.
    public void handleConfigChange(Configuration configuration) {
        if (destroyed) {
            return;
        }

        if (isConfigHandled(configuration)) {
            return;
        }

        positionAnimator.removeAllListeners();

        updateScreenSize();
        updateSize();

        if (snapToEdge) {
            // Snaps to the side the window center is on. Example: screen 1080, width 200, ratio
            // 0.25, posX 700: the center 800 is past 540, so posX becomes 880 + 50 = 930.
            posX = isInLeftHalf() ? (int) (0 - (width * hiddenRatio)) : (int) ((screenWidth - width) + (width * hiddenRatio));
        }

        updatePosition();

        onConfigChanged(configuration);
    }

    // Measures the container against its window's visible frame and pushes the result to the
    // window manager.
    public void updateSize() {
        if (destroyed || container == null) {
            return;
        }

        Size visibleFrame = DisplayUtils.getVisibleFrame(container);

        if (visibleFrame == null) {
            return;
        }

        onParentSize(visibleFrame);

        // Caps larger than the visible frame are cut down to it; the width cap is left alone when
        // overflowVisible is set.
        measuredMinWidth = !overflowVisible && measuredMinWidth > visibleFrame.width ? visibleFrame.width : measuredMinWidth;
        measuredMinHeight = measuredMinHeight > visibleFrame.height ? visibleFrame.height : measuredMinHeight;

        int maxWidth = measuredMinWidth == Integer.MIN_VALUE ? visibleFrame.width : measuredMinWidth;
        int maxHeight = measuredMinHeight == Integer.MIN_VALUE ? visibleFrame.height : measuredMinHeight;

        // WRAP_CONTENT and MATCH_PARENT both take the limit as their size, but only WRAP_CONTENT
        // measures AT_MOST; every other value is EXACTLY. Frame 1080x1800 with width WRAP_CONTENT
        // and height 300 gives AT_MOST 1080 by EXACTLY 300; the default request of 0 measures
        // EXACTLY 0.
        int specWidth = requestedWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                || requestedWidth == ViewGroup.LayoutParams.MATCH_PARENT ? maxWidth : requestedWidth;
        int specHeight = requestedHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                || requestedHeight == ViewGroup.LayoutParams.MATCH_PARENT ? maxHeight : requestedHeight;

        specWidth = View.MeasureSpec.makeMeasureSpec(specWidth, requestedWidth == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);
        specHeight = View.MeasureSpec.makeMeasureSpec(specHeight, requestedHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY);

        container.measure(specWidth, specHeight);

        int windowWidth = container.getMeasuredWidth();
        int windowHeight = container.getMeasuredHeight();

        // The floors apply after measuring, so the window can end up larger than its content asked
        // for.
        windowWidth = windowWidth < minWidth ? minWidth : windowWidth;
        windowHeight = windowHeight < minHeight ? minHeight : windowHeight;

        // A lock leaves the layout params and width/height as they were.
        if (isResizeLocked(windowWidth, windowHeight)) {
            return;
        }

        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;

        // width/height mirror the applied params; updatePosition, updatePivot and the snap targets
        // read them.
        width = layoutParams.width;
        height = layoutParams.height;

        onSizeApplied();

        // updateLayout does nothing until addToWindow has set attached, so sizes chosen earlier
        // take effect through addView.
        updateLayout();
    }

    public void updateLayout() {
        if (destroyed || container == null || layoutParams == null || !attached) {
            return;
        }

        // Window manager failures are printed and swallowed, so callers never see them.
        try {
            windowManager.updateViewLayout(container, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyStyle() {
        if (destroyed || style == null) {
            return;
        }

        onStyleApplied();
    }

    // Sets alpha on the container itself; show and hide animate the content group's alpha, so the
    // two combine.
    public void applyAlpha() {
        if (destroyed || isAlphaLocked()) {
            return;
        }

        container.setAlpha(alpha);
    }

    // posX may lie past the screen edges, as snap targets do, but the window cannot. Example with
    // screen 1080 and width 200: posX -50 puts the window at 0; posX 930 puts it at 880. With
    // overflowVisible the content group is shifted by the overflow instead, to -50 and 50.
    public void updatePosition() {
        if (destroyed || container == null || isPositionLocked()) {
            return;
        }

        View group = container.getContentGroup();

        if (overflowVisible) {
            if (posX < 0) {
                group.setX(posX);
            } else if (posX > screenWidth - width) {
                group.setX(posX - (screenWidth - width));
            } else {
                group.setX(0);
            }
        }

        layoutParams.x = Math.min(Math.max(posX, 0), screenWidth - width);
        // Only y is stored back clamped; posX keeps its off-screen value so isInLeftHalf and later
        // snaps still see it.
        layoutParams.y = posY = Math.min(Math.max(posY, 0), screenHeight - height);

        onPositionApplied();
        updateLayout();
    }

    // Uses the samples from the last drag to pick a gentle spring to the nearer side or a fling
    // toward the side the drag headed for; with fewer than two samples the gentle path is always
    // taken.
    public void snapToEdge() {
        if (destroyed || !snapToEdge || isPlaceLocked()) {
            return;
        }

        if (!dragTracker.computeVelocity(getResources())) {
            // SPRING ANIMATION TO LEFT OR RIGHT SIDE

            final int leftX = 0 - (int) (hiddenRatio * width);
            final int rightX = screenWidth - width + (int) (hiddenRatio * width);

            // Springs from posX to leftX when the window center is in the left half. Example:
            // screen 1080, width 200, ratio 0.25, posX 300: 300 + 100 <= 540, so the target is
            // -50.
            positionAnimator.removeAllListeners().setOvershootClampingEnabled(false).setSpringConfig(createAnimation(3)).addListener(new SimpleSpringListener() {
                private boolean finished;

                @Override
                public void onSpringUpdate(Spring spring) {
                    if (destroyed || dragTracker == null) {
                        return;
                    }

                    // The first overshoot past the target reports undocked once; finished keeps it
                    // from repeating.
                    if (!finished && spring.isOvershooting()) {
                        releaseDock(spring);
                        finished = true;
                    }

                    posX = (int) spring.getCurrentValue();
                    updatePosition();

                    // Removing listeners stops position updates from this spring, not the spring
                    // itself.
                    if (canDock(posX, posY)) {
                        spring.removeAllListeners();
                        onDockChanged(true);
                    }
                }

                public void releaseDock(Spring spring) {
                    onDockChanged(false);
                }
            }).setCurrentValue(posX).setEndValue(posX + width / 2 <= screenWidth / 2 ? leftX : rightX);
        } else {
            dragTracker.computeTarget(this);

            // The fling uses the tension from computeVelocity and friction 16, and springs toward
            // computeTarget's side.
            positionAnimator.removeAllListeners().setSpringConfig(new SpringConfig(dragTracker.tension, dragTracker.friction)).setOvershootClampingEnabled(false).addListener(new SimpleSpringListener() {
                private boolean finished;

                @Override
                public void onSpringUpdate(Spring spring) {
                    if (destroyed || dragTracker == null) {
                        return;
                    }

                    if (!finished && spring.isOvershooting()) {
                        releaseDock();
                        finished = true;
                    }

                    posX = (int) spring.getCurrentValue();
                    // y follows the fitted line at the new x, keeping the window on the drag's
                    // slope while x springs.
                    posY = dragTracker.predictPosition(posX, posY);

                    updatePosition();

                    if (canDock(posX, posY)) {
                        spring.removeAllListeners();
                        onDockChanged(true);
                    }
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    // If the fling settles without ever overshooting, undocked is reported at
                    // rest; the gentle path has no rest callback.
                    if (!finished) {
                        onDockChanged(false);
                    }
                }

                public void releaseDock() {
                    onDockChanged(false);
                }
            }).setCurrentValue(posX).setEndValue(dragTracker.targetX);
        }

        // The samples belong to the gesture just ended, so a later call, as from show(), does not
        // fling on them again.
        dragTracker.clearSamples();
    }

    // Returns true, blocking the touch, after destroy, while the window is not in state 1, or when
    // shouldIgnoreTouch says so; touches during the show or hide animation therefore never reach
    // the drag hooks.
    public boolean handleTouchScale(MotionEvent event) {
        if (destroyed || !isShowing() || shouldIgnoreTouch(event)) {
            return true;
        }

        if (tapScale != Float.MIN_VALUE) {
            View group = container.getContentGroup();

            // Centre pivot so the press scale shrinks around the middle; show and hide pivot from
            // an edge through updatePivot instead.
            group.setPivotX(width / 2);
            group.setPivotY(height / 2);

            scaleAnimator.removeAllListeners().addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    if (destroyed || container == null) {
                        return;
                    }

                    float scale = (float) spring.getCurrentValue();

                    View group = container.getContentGroup();

                    group.setScaleX(scale);
                    group.setScaleY(scale);
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    // Fires only when the spring settles back at full size after release, not
                    // after the press-down scale.
                    if (spring.getCurrentValue() == 1) {
                        onScaleAnimEnd();
                    }
                }
            });

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scaleAnimator.setSpringConfig(createAnimation(4)).setEndValue(tapScale);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    scaleAnimator.setSpringConfig(createAnimation(4)).setEndValue(1);
                    break;
            }
        }

        return false;
    }

    // After destroy, outside touches are reported consumed.
    public boolean dispatchTouch(MotionEvent event) {
        return destroyed || handleTouchOutside(event);
    }

    public void onDragStart() {
        if (destroyed || isDragStartLocked()) {
            return;
        }

        positionAnimator.removeAllListeners();
    }

    public boolean isMoveLocked(int newX, int newY) {
        return destroyed || isWithinBounds(newX, newY);
    }

    // snapToEdge reads this drag's samples and clears them when done.
    public void onDragEnd() {
        if (destroyed || isDragEndLocked()) {
            return;
        }

        snapToEdge();
    }

    public boolean handleTap() {
        if (destroyed) {
            return true;
        }

        return consumeClick();
    }

    public boolean handleLongPress() {
        if (destroyed) {
            return true;
        }

        return consumeLongClick();
    }

    // The container is added GONE and stays so until show() makes it visible. attached is set only
    // if addView succeeds; on failure the error is printed and show() later returns early.
    public void addToWindow() {
        if (destroyed || isAddLocked()) {
            return;
        }

        container.setVisibility(View.GONE);

        try {
            windowManager.addView(container, layoutParams);

            attached = true;

            onAddedToWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Calling it while shown or showing does nothing except the noLimits case below.
    public void show() {
        if (destroyed) {
            return;
        }

        if (isShowing() || isAppearing()) {
            // With noLimits, the FLAG_TURN_SCREEN_ON bit set by createLayoutParams is flipped off
            // and set again, each change pushed with a layout update.
            if (noLimits) {
                layoutParams.flags = layoutParams.flags ^ WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                updateLayout();
                layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
                updateLayout();
            }

            return;
        }

        if (!attached && autoShow) {
            addToWindow();
        }

        // Without autoShow the caller must attach the window first, or show() does nothing.
        if (!attached || isShowLocked()) {
            return;
        }

        // Size and position are refreshed before the view becomes visible, and updatePivot picks
        // the edge the content grows out of.
        updateSize();
        updatePosition();
        updatePivot();

        container.setVisibility(View.VISIBLE);

        // Springs toward 1, driving alpha from the spring value and scale from 0.5 up to 1; at
        // value 0.4 alpha is 0.4 and scale 0.7.
        scaleAnimator.removeAllListeners().setOvershootClampingEnabled(!skipAnimation).setSpringConfig(createAnimation(1)).addListener(new SimpleSpringListener() {
            private boolean finished;

            @Override
            public void onSpringUpdate(Spring spring) {
                if (destroyed || container == null) {
                    return;
                }

                // The first overshoot marks the window shown before the spring settles; finished
                // keeps it from repeating.
                if (spring.isOvershooting() && !finished) {
                    finishShow(spring);
                    finished = true;
                }

                View group = container.getContentGroup();

                float alpha = (float) spring.getCurrentValue();
                float scale = (float) (0.5 + spring.getCurrentValue() * 0.5);

                group.setAlpha(alpha);
                group.setScaleX(scale);
                group.setScaleY(scale);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                // At rest the state is set only when skipAnimation is false; with true, only the
                // overshoot path sets it. Either way a snap to the edge follows if snapToEdge is
                // on.
                if (!skipAnimation) {
                    state = 1;
                    onShowFinished();
                }

                snapToEdge();
            }

            public void finishShow(Spring spring) {
                state = 1;
                onShowFinished();
            }
        }).setEndValue(1);

        // Set after the spring starts; its listener moves the state to 1 later.
        state = 3;

        onShown();
    }

    // Inside the screen the pivot is the centre; at or past an edge it is that edge, so content
    // grows from or shrinks into the side it sits on. Example: posX -50 with its center in the
    // left half gives pivotX 0.
    public void updatePivot() {
        if (destroyed || container == null || isPivotLocked()) {
            return;
        }

        View group = container.getContentGroup();

        if (posX > 0 && posX < screenWidth - width) {
            group.setPivotX(width / 2);
        } else {
            group.setPivotX(isInLeftHalf() ? 0 : width);
        }

        if (posY > 0 && posY < screenHeight - height) {
            group.setPivotY(height / 2);
        } else {
            group.setPivotY(isInTopHalf() ? 0 : height);
        }
    }

    // Ignored when hidden or already hiding; a hide during showing replaces the show listener, so
    // that show never sets state 1.
    public void hide() {
        if (destroyed) {
            return;
        }

        if (isIdle() || isHiding() || isHideLocked()) {
            return;
        }

        updatePivot();

        // Clamped so the spring stops at 0 instead of swinging below it.
        scaleAnimator.removeAllListeners().setOvershootClampingEnabled(true).setSpringConfig(createAnimation(2)).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                if (destroyed || container == null) {
                    return;
                }

                View group = container.getContentGroup();

                float alpha = (float) spring.getCurrentValue();
                float scale = (float) (0.5 + spring.getCurrentValue() * 0.5);

                group.setAlpha(alpha);
                group.setScaleX(scale);
                group.setScaleY(scale);
            }

            @Override
            public void onSpringAtRest(Spring spring) {
                if (destroyed || container == null) {
                    return;
                }

                // At rest the content is gone; isHideBlocked can keep the window attached and
                // alive, otherwise autoShow detaches it and destroyOnHide destroys it.
                state = 0;

                container.setVisibility(View.GONE);

                if (isHideBlocked()) {
                    return;
                }

                if (autoShow) {
                    removeFromWindow();
                }

                if (destroyOnHide) {
                    destroy();
                }
            }
        }).setEndValue(0);

        state = 2;

        onHidden();
    }

    // attached is cleared only if removeView succeeds; on failure the error is printed and the
    // window stays marked attached.
    public void removeFromWindow() {
        if (destroyed || !attached || isRemoveLocked()) {
            return;
        }

        container.setVisibility(View.GONE);

        try {
            windowManager.removeView(container);

            attached = false;

            onRemovedFromWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Detaches the window while fields are still set, then sets destroyed before notifying the
    // listener, then releases springs, container and receiver; a second call returns at once.
    public void destroy() {
        if (destroyed || isDestroyLocked()) {
            return;
        }

        if (attached) {
            removeFromWindow();
        }

        // Set before the listener runs, so any method it calls back sees the window as destroyed.
        destroyed = true;

        if (listener != null) {
            listener.onOverlayDestroyed(this);
        }

        dragTracker.clearSamples();
        dragTracker = null;

        style = null;

        scaleAnimator.destroy();
        scaleAnimator = null;

        positionAnimator.destroy();
        positionAnimator = null;

        animator.removeAllListeners();
        animator = null;

        container.detachTouchListener();
        container.removeAllViews();
        container.destroyDrawingCache();
        container = null;

        layoutParams = null;
        windowManager = null;

        context.unregisterReceiver(screenReceiver);
        context = null;
    }

    public WindowManager.LayoutParams createLayoutParams() {
        // Starts WRAP_CONTENT, not focusable, not touch modal and watching outside touches;
        // updateSize later replaces the sizes. While not focusable, the window gets no key events,
        // so the back-key handling needs focusable set.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                useOverlayType ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        if (noLimits) {
            params.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        }

        if (keepScreenOn) {
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }

        if (useOverlayType) {
            params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }

        if (focusable) {
            params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        if (passThrough) {
            params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }

        // START|TOP makes x and y offsets from the top-left corner, matching posX and posY.
        params.gravity = Gravity.START | Gravity.TOP;
        // The default soft input mode is kept unless adjustForKeyboard is set.
        params.softInputMode = adjustForKeyboard ? getSoftInputMode() : params.softInputMode;

        // The override sees the finished params and may change any flag.
        onLayoutParamsCreated(params);
        return params;
    }

    // Mode applied only when adjustForKeyboard is set.
    public int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    public void onLayoutParamsCreated(WindowManager.LayoutParams params) {

    }

    public boolean isUpdateLocked() {
        return false;
    }

    // Keeps the stored size when the context is missing or reports 0, and calls
    // onScreenSizeChanged only when the size differs.
    public void updateScreenSize() {
        if (destroyed || isUpdateLocked()) {
            return;
        }

        int currentWidth = DisplayUtils.getScreenWidth(context);
        int currentHeight = DisplayUtils.getScreenHeight(context);

        if (currentWidth == 0 || currentHeight == 0) {
            return;
        }

        if (currentWidth == screenWidth && currentHeight == screenHeight) {
            return;
        }

        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);

        onScreenSizeChanged();
    }

    public void onScreenSizeChanged() {

    }

    public View getTouchableView(View container) {
        return null;
    }

    // Every type, unknown ones included, gets tension 256 and friction 16; callers pass 1 for
    // show, 2 for hide, 3 for the gentle edge snap and 4 for the press scale, so an override can
    // tune each.
    public SpringConfig createAnimation(int type) {
        switch (type) {
            case 3:
                return new SpringConfig(256, 16);

            case 1:
                return new SpringConfig(256, 16);

            case 2:
                return new SpringConfig(256, 16);

            case 4:
                return new SpringConfig(256, 16);

            default:
                return new SpringConfig(256, 16);
        }
    }

    // direction is 2 when the visible height grew and 1 otherwise, as computed in
    // TouchLayout.onMeasure.
    public void onFrameChanged(int direction) {

    }

    // isKeyIgnored consumes a key before any handling; only key-ups of back and home are routed,
    // and anything else returns false so the default dispatch continues.
    protected boolean onKeyEvent(KeyEvent event) {
        if (isKeyIgnored(event)) {
            return true;
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return handleBackKey();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                return handleHomeKey();
            }
        }

        return false;
    }

    protected boolean onPreImeKeyEvent(KeyEvent event) {
        return handlePreImeKey(event);
    }

    protected boolean handleBackKey() {
        return onBackPressed();
    }

    // Also reached from ACTION_CLOSE_SYSTEM_DIALOGS in screenReceiver.
    protected boolean handleHomeKey() {
        return onHomePressed();
    }

    protected void onScreenOn() {
        onScreenOnHook();
    }

    protected void onScreenOff() {
        onScreenOffHook();
    }

    protected void onUserPresent() {
        onUserPresentHook();
    }

    public boolean isConfigHandled(Configuration configuration) {
        return false;
    }

    public void onConfigChanged(Configuration configuration) {
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void onParentSize(Size parent) {

    }

    // Returning true keeps the previous window size in updateSize.
    public boolean isResizeLocked(int newWidth, int newHeight) {
        return false;
    }

    public void onSizeApplied() {

    }

    // applyStyle ignores this result.
    public boolean onStyleApplied() {
        return false;
    }

    public boolean isAlphaLocked() {
        return false;
    }

    public boolean isPositionLocked() {
        return false;
    }

    public void onPositionApplied() {

    }

    public boolean isPlaceLocked() {
        return false;
    }

    // Checked on every snap frame; true stops further position updates from that spring and
    // reports docked.
    public boolean canDock(int newX, int newY) {
        return false;
    }

    public boolean onDockChanged(boolean docked) {
        return false;
    }

    public boolean isAddLocked() {
        return false;
    }

    public boolean onAddedToWindow() {
        return false;
    }

    public boolean isShowLocked() {
        return false;
    }

    public boolean onShowFinished() {
        return false;
    }

    public boolean isPivotLocked() {
        return false;
    }

    public boolean isHideLocked() {
        return false;
    }

    public boolean isHideBlocked() {
        return false;
    }

    public boolean isRemoveLocked() {
        return false;
    }

    public boolean onRemovedFromWindow() {
        return false;
    }

    public boolean isDestroyLocked() {
        return false;
    }

    public boolean shouldIgnoreTouch(MotionEvent event) {
        return false;
    }

    // Checked on every release that ends no drag, and on cancel; true swallows it before the
    // long-press and tap split.
    public boolean consumeTap() {
        return false;
    }

    public void onHidden() {

    }

    public boolean isDragStartLocked() {
        return false;
    }

    public boolean isWithinBounds(int x, int y) {
        return false;
    }

    public void onShown() {

    }

    public boolean isDragEndLocked() {
        return false;
    }

    public boolean onScaleAnimEnd() {
        return false;
    }

    public boolean handleTouchOutside(MotionEvent event) {
        return false;
    }

    public boolean consumeClick() {
        return false;
    }

    public boolean consumeLongClick() {
        return false;
    }

    public boolean isKeyIgnored(KeyEvent event) {
        return false;
    }

    public boolean handlePreImeKey(KeyEvent event) {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean onHomePressed() {
        return false;
    }

    public boolean onScreenOnHook() {
        return false;
    }

    public boolean onScreenOffHook() {
        return false;
    }

    public boolean onUserPresentHook() {
        return false;
    }

    // dragTracker is null after destroy(), hence the checks.
    public boolean isDragging() {
        return dragTracker != null && dragTracker.dragging;
    }

    public boolean isPressed() {
        return dragTracker != null && dragTracker.pressed;
    }

    public boolean isShowing() {
        return state == 1;
    }

    public boolean isAppearing() {
        return state == 3;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isHiding() {
        return state == 2;
    }

    // Compares the window center with the screen center; a center exactly on the middle counts as
    // top, and likewise as left below.
    public boolean isInTopHalf() {
        return posY + height / 2 <= screenHeight / 2;
    }

    public boolean isInLeftHalf() {
        return posX + width / 2 <= screenWidth / 2;
    }

    public void setAutoShow(boolean autoShow) {
        this.autoShow = autoShow;
    }

    public void setDestroyOnHide(boolean destroyOnHide) {
        this.destroyOnHide = destroyOnHide;
    }

    public int getState() {
        return state;
    }

    public long getWindowId() {
        return windowId;
    }

    // Searches the whole container tree, content group included.
    public View findView(int id) {
        return container.findViewById(id);
    }

    // With a style set, views are inflated under style.themeRes; they are added to the container,
    // so calling this from onInit satisfies the child check in create().
    public void inflate(int layout) {
        View.inflate(style != null ? getThemedContext() : context, layout, container);
    }

    public TouchLayout getContainer() {
        return container;
    }

    public Context getContext() {
        return context;
    }

    // Makes a new wrapper on each call; null without a style.
    public Context getThemedContext() {
        return style == null ? null : new ContextThemeWrapper(context, style.themeRes);
    }

    public Resources getResources() {
        return context == null ? null : context.getResources();
    }

    public Style getStyle() {
        return style;
    }

    // A null style is ignored, so once set a style can be replaced but not cleared.
    public void setStyle(Style style) {
        if (destroyed || style == null) {
            return;
        }

        this.style = style;
        applyStyle();
    }

    public int getX() {
        return posX;
    }

    // updatePosition keeps the window on screen while posX keeps the raw value.
    public void setX(int posX) {
        if (destroyed) {
            return;
        }

        this.posX = posX;
        updatePosition();
    }

    public int getY() {
        return posY;
    }

    // posY is stored back clamped by updatePosition.
    public void setY(int posY) {
        if (destroyed) {
            return;
        }

        this.posY = posY;
        updatePosition();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setPosition(Position position) {
        if (destroyed || position == null) {
            return;
        }

        this.posX = position.x;
        this.posY = position.y;
        updatePosition();
    }

    // Accepts WRAP_CONTENT and MATCH_PARENT as well as pixel sizes; updateSize explains how each
    // is measured.
    public void setRequestedWidth(int width) {
        if (destroyed) {
            return;
        }

        this.requestedWidth = width;
        updateSize();
    }

    public void setRequestedHeight(int height) {
        if (destroyed) {
            return;
        }

        this.requestedHeight = height;
        updateSize();
    }

    public void setRequestedSize(Size size) {
        if (destroyed || size == null) {
            return;
        }

        this.requestedWidth = size.width;
        this.requestedHeight = size.height;
        updateSize();
    }
}

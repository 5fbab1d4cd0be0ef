/*
 * Shows a plain text notice as a separate window near the bottom of the screen, fading it in with
 * a Rebound spring, keeping it three seconds, then fading it out and tearing it down. The builder
 * sets the message and overlay choice on a fresh instance, buildView() fills and tints the text
 * and puts it into the container, and show() adds the container window and starts the fade. hide()
 * swaps in a fade to zero whose rest state calls destroy(), which sets dismissed and nulls the
 * view objects so later buildView, show, hide and destroy calls return at once.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.cydera.ui.AppResources.ColorRes;
import com.cydera.ui.AppResources.DimenIds;
import com.cydera.ui.AppResources.IdRes;
import com.cydera.ui.AppResources.LayoutRes;
import com.cydera.ui.Text;
import com.cydera.ui.util.ColorUtil;

public class Notifier {
    /**
     * Main-looper handler shared by every instance; it carries the delayed hide() queued when the
     * fade-in comes to rest.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Drives the view alpha; show() and hide() each clear its listeners before adding their own.
     */
    private Spring animator;
    private FrameLayout container;
    private View view;
    private String message;
    private WindowManager windowManager;
    /**
     * dismissed is set only in destroy() and is checked first by every public step.
     */
    private boolean systemOverlay, dismissed;

    /**
     * Resolves the string resource first, so this overload needs a non-null context.
     */
    public static void show(Context context, int messageResId, boolean systemOverlay) {
        Notifier.show(context, context.getString(messageResId), systemOverlay);
    }

    public static void show(Context context, String message, boolean systemOverlay) {
        // The first show() builds the view and returns the notifier, the second opens the window;
        // reversed, the window would open on an empty container.
        new NotifierBuilder(context)
                .setMessage(message)
                .setSystemOverlay(systemOverlay)
                .show()
                .show();
    }

    /**
     * Prepares the window manager handle, container, inflated layout and spring up front; only the
     * builder calls it.
     */
    private Notifier(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        container = new FrameLayout(context);
        view = View.inflate(context, LayoutRes.view_notify, null);
        animator = SpringSystem.create().createSpring();
    }

    /**
     * Must run after setMessage(), since it copies message into the text view; call it once, as it
     * adds the view to the container.
     */
    public void buildView() {
        if (dismissed) return;
        view.setVisibility(View.GONE);
        Text text = (Text) view.findViewById(IdRes.text);
        text.setText(message);
        // The tint is multiplied over a mutated background so other users of that drawable keep
        // their color.
        text.getBackground().mutate().setColorFilter(ColorUtil.getColor(context.getResources(),
                                                                        ColorRes.notify),
                                                     PorterDuff.Mode.MULTIPLY);
        container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                             ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The container is attached first, then alpha rises from 0 to 1 with clamping so it never
     * overshoots.
     */
    public void show() {
        if (dismissed) return;
        windowManager.addView(container, createLayoutParams());

        animator.removeAllListeners()
                .setOvershootClampingEnabled(true)
                .addListener(new SimpleSpringListener() {
                    @Override public void onSpringUpdate(Spring animation) {
                        view.setAlpha((float) animation.getCurrentValue());
                    }

                    // At rest the notice is fully shown; hide() is posted 3000 ms later and
                    // returns at once if destroy() has already run.
                    @Override public void onSpringAtRest(Spring animation) {
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                hide();
                            }
                        }, 3000);
                    }
                }).setCurrentValue(0.0).setEndValue(1.0);

        view.setVisibility(View.VISIBLE);
    }

    /**
     * Starts from the view's current alpha, so a hide during the fade-in carries on smoothly
     * downward, and clearing the show listener keeps that fade-in from queuing another hide.
     */
    public void hide() {
        if (dismissed) return;
        animator.removeAllListeners()
                .setOvershootClampingEnabled(true)
                .addListener(new SimpleSpringListener() {
                    @Override public void onSpringUpdate(Spring animation) {
                        view.setAlpha((float) animation.getCurrentValue());
                    }

                    // Reaching 0 hides the view and ends the notifier through destroy().
                    @Override public void onSpringAtRest(Spring animation) {
                        view.setVisibility(View.GONE);
                        destroy();
                    }
                }).setCurrentValue(view.getAlpha()).setEndValue(0.0);
    }

    /**
     * After this, animator, view, container, windowManager and context are null, so only the
     * dismissed guard stands between them and a later call.
     */
    public void destroy() {
        if (dismissed) return;
        dismissed = true;
        try {
            // Removal is skipped when the container is not attached, and any exception from it is
            // ignored so the rest of the teardown still runs.
            if (container.getParent() != null) windowManager.removeView(container);
        } catch (Exception ignored) {}

        animator.destroy();
        animator = null;
        view = null;
        container.removeAllViews();
        container = null;
        windowManager = null;
        context = null;
    }

    /**
     * Width comes from notify_min_width and height wraps content, while systemOverlay picks
     * TYPE_SYSTEM_ERROR over TYPE_PHONE; with BOTTOM gravity the y value lifts the window
     * notify_offset pixels above the bottom edge.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(context.getResources()
                                                                                  .getDimensionPixelSize(DimenIds.notify_min_width),
                                                                           FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                           systemOverlay
                                                                           ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
                                                                           : WindowManager.LayoutParams.TYPE_PHONE,
                                                                           WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                                                                           | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                                                           | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                                                           PixelFormat.TRANSLUCENT);
        // The notice stays not focusable, so key and back input stay with the app underneath.
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = context.getResources().getDimensionPixelSize(DimenIds.notify_offset);
        return params;
    }

    /**
     * Holds one notifier created up front; setters write straight into its fields and show()
     * builds its view.
     */
    public static class NotifierBuilder {
        private Notifier notifier;

        public NotifierBuilder(Context context) {
            this.notifier = new Notifier(context);
        }

        public NotifierBuilder setMessage(String message) {
            notifier.message = message;
            return this;
        }

        public NotifierBuilder setSystemOverlay(boolean systemOverlay) {
            notifier.systemOverlay = systemOverlay;
            return this;
        }

        public Notifier show() {
            notifier.buildView();
            return notifier;
        }
    }
}

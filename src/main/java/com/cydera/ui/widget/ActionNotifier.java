/*
 * Shows a short-lived notice with one action button as its own window above other windows, fading
 * it in and out with a Rebound spring. The builder writes the message, button text, color, overlay
 * choice and listener into a fresh notifier, its show() fills the view through buildView(), and
 * the notifier's own show() adds the container window and starts the fade-in. Once the fade-in
 * rests, a main-thread handler calls hide() three seconds later. hide() fades alpha to zero, then
 * destroy() removes the window and drops the references. The dismissed flag, set only in
 * destroy(), turns later buildView, show, hide and destroy calls into no-ops.
 */
package com.cydera.ui.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.cydera.ui.AppResources.ColorRes;
import com.cydera.ui.AppResources.DimenIds;
import com.cydera.ui.AppResources.IdRes;
import com.cydera.ui.AppResources.LayoutRes;
import com.cydera.ui.Button;
import com.cydera.ui.Text;
import com.cydera.ui.util.ColorUtil;

public class ActionNotifier {
    /**
     * Shared by all instances and bound to the main looper, so the delayed hide runs on the UI
     * thread where the views were built.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * One spring drives alpha for both fades; each phase clears the listeners before adding its
     * own, so only the latest show or hide reacts to the spring.
     */
    private Spring animator;
    /**
     * Root handed to WindowManager; the inflated view lives inside it so the window is added and
     * removed as one unit.
     */
    private FrameLayout container;
    private View view;
    private String message, actionText;
    /**
     * Zero means keep the layout's own button text color, as buildView() decides.
     */
    private int actionColor;
    private ActionListener actionListener;
    private WindowManager windowManager;
    /**
     * systemOverlay picks the window type in createLayoutParams(); dismissed becomes true once, in
     * destroy(), and never resets.
     */
    private boolean systemOverlay, dismissed;

    /**
     * Resolves both string resources with the given context before delegating, so the context must
     * be non-null here.
     */
    public static void show(Context context,
                            int messageResId,
                            int actionTextResId,
                            int actionTextColor,
                            boolean systemOverlay,
                            ActionListener actionListener) {
        ActionNotifier.show(context,
                            context.getString(messageResId),
                            context.getString(actionTextResId),
                            actionTextColor,
                            systemOverlay,
                            actionListener);
    }

    public static void show(Context context,
                            String message,
                            String actionText,
                            int actionColor,
                            boolean systemOverlay,
                            ActionListener actionListener) {
        // The builder's show() only builds the view and returns the notifier; the second show()
        // adds the window and starts the fade-in. This order matters because the container holds
        // the view only after buildView() has run.
        new ActionNotifierBuilder(context)
                .setMessage(message)
                .setActionText(actionText)
                .setActionTextColor(actionColor)
                .setSystemOverlay(systemOverlay)
                .setActionListener(actionListener)
                .show()
                .show();
    }

    /**
     * Private so notifiers come only through the builder; it prepares the window manager handle,
     * an empty container, the inflated layout and a spring from a new spring system, none of it on
     * screen yet.
     */
    private ActionNotifier(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        container = new FrameLayout(context);
        view = View.inflate(context, LayoutRes.view_notify_action, null);
        animator = SpringSystem.create().createSpring();
    }

    /**
     * Copies message, actionText and actionColor into the views, so every builder setter must run
     * before it; call it once, since it adds the same view to the container.
     */
    public void buildView() {
        if (dismissed) return;
        // Starts hidden; show() makes it visible as the fade-in begins from alpha 0.
        view.setVisibility(View.GONE);

        View holder = view.findViewById(IdRes.notify);
        // mutate() gives this view its own drawable state, so the MULTIPLY tint does not reach
        // other views sharing the same background resource.
        holder.getBackground().mutate().setColorFilter(ColorUtil.getColor(context.getResources(), ColorRes.notify), PorterDuff.Mode.MULTIPLY);

        Button action = (Button) view.findViewById(IdRes.action);
        action.setText(actionText);
        // A color of 0 keeps the button's current text color, so fully transparent black cannot be
        // chosen.
        action.setTextColor(actionColor == 0 ? action.getCurrentTextColor() : actionColor);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the stored context before hide() starts; the fade-out follows
                // whether or not a listener was set.
                if (actionListener != null) actionListener.onAction(context);
                hide();
            }
        });

        Text text = (Text) view.findViewById(IdRes.text);
        text.setText(message);
        container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                             FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Call once, after buildView(); the container is attached with the parameters from
     * createLayoutParams() before the fade starts.
     */
    public void show() {
        if (dismissed) return;
        windowManager.addView(container, createLayoutParams());

        // Clamping stops the spring at its end value instead of bouncing past it, so alpha stays
        // between 0 and 1 while the spring runs from 0 to 1.
        animator.removeAllListeners()
                .setOvershootClampingEnabled(true)
                .addListener(new SimpleSpringListener() {
                    @Override public void onSpringUpdate(Spring animation) {
                        view.setAlpha((float) animation.getCurrentValue());
                    }

                    // At rest the notice is fully shown, and hide() is queued 3000 ms later. If
                    // hide() ran first it already replaced this listener, and if destroy() ran the
                    // queued hide() returns at once.
                    @Override public void onSpringAtRest(Spring animation) {
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                hide();
                            }
                        }, 3000);
                    }
                }).setCurrentValue(0.0).setEndValue(1.0);

        // The view was GONE since buildView(); it becomes visible as the fade-in starts.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Can run mid-fade-in: it replaces the show listener, so no auto-hide gets queued, and fades
     * down from the alpha already reached, for example from 0.4 to 0 rather than jumping to 1
     * first.
     */
    public void hide() {
        if (dismissed) return;
        animator.removeAllListeners()
                .setOvershootClampingEnabled(true)
                .addListener(new SimpleSpringListener() {
                    @Override public void onSpringUpdate(Spring animation) {
                        view.setAlpha((float) animation.getCurrentValue());
                    }

                    // Fully faded is the normal end of a notifier: the view is hidden and
                    // everything is torn down.
                    @Override public void onSpringAtRest(Spring animation) {
                        view.setVisibility(View.GONE);
                        destroy();
                    }
                }).setCurrentValue(view.getAlpha()).setEndValue(0.0);
    }

    /**
     * After this, animator, actionListener, view, container, windowManager and context are null,
     * and only the dismissed checks keep later calls from touching them.
     */
    public void destroy() {
        if (dismissed) return;
        dismissed = true;
        try {
            // Removes the window only while the container is still attached; any exception from
            // the removal is ignored so the rest of the teardown still runs.
            if (container.getParent() != null) windowManager.removeView(container);
        } catch (Exception ignored) {}

        animator.destroy();
        animator = null;
        actionListener = null;
        view = null;
        container.removeAllViews();
        container = null;
        windowManager = null;
        context = null;
    }

    /**
     * Width is the notify_min_width dimension and height wraps the content; with BOTTOM gravity
     * the y value lifts the window notify_offset pixels above the bottom edge.
     * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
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
        // The XOR clears the FLAG_NOT_FOCUSABLE set in the constructor call above, so this window
        // can take focus.
        params.flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = context.getResources().getDimensionPixelSize(DimenIds.notify_offset);
        return params;
    }

    /**
     * Used by the builder's resource-id setters; returns null after destroy().
     */
    public Context getContext() {
        return context;
    }

    /**
     * Called with the notifier's context when the action button is clicked, just before the notice
     * fades out.
     */
    public interface ActionListener {
        void onAction(Context context);
    }

    /**
     * Each builder wraps exactly one new notifier; setters write its fields directly, and show()
     * builds the view and hands the notifier back, whose own show() then puts it on screen.
     */
    public static class ActionNotifierBuilder {
        private ActionNotifier notifier;

        public ActionNotifierBuilder(Context context) {
            this.notifier = new ActionNotifier(context);
        }

        public ActionNotifierBuilder setMessage(int messageResId) {
            notifier.message = notifier.getContext().getString(messageResId);
            return this;
        }

        public ActionNotifierBuilder setMessage(String message) {
            notifier.message = message;
            return this;
        }

        public ActionNotifierBuilder setActionText(int actionTextResId) {
            notifier.actionText = notifier.getContext().getString(actionTextResId);
            return this;
        }

        public ActionNotifierBuilder setActionText(String actionText) {
            notifier.actionText = actionText;
            return this;
        }

        public ActionNotifierBuilder setActionTextColor(int actionTextColor) {
            notifier.actionColor = actionTextColor;
            return this;
        }

        public ActionNotifierBuilder setSystemOverlay(boolean systemOverlay) {
            notifier.systemOverlay = systemOverlay;
            return this;
        }

        public ActionNotifierBuilder setActionListener(ActionListener listener) {
            notifier.actionListener = listener;
            return this;
        }

        public ActionNotifier show() {
            notifier.buildView();
            return notifier;
        }
    }
}

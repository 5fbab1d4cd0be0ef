/*
 * Provides a FrameLayout that serves as the content of a dialog shown in one of two ways: inside a
 * themed Dialog tied to an Activity (mode 0), or as a full-screen view added directly to a
 * WindowManager (mode 1). Both public constructors chain to the protected one, which stores the
 * mode and calls the setUp hook before the Dialog or Overlay exists. Subclasses therefore inflate
 * their layout into this view in setUp, and only afterwards is the view handed to its host. show
 * and dismiss forward to whichever host the mode selects. The Overlay host animates a dimmed
 * backdrop and a shadow with two springs, in opposite order for showing and hiding.
 */
package com.cydera.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.cydera.ui.AppResources;
import com.cydera.ui.Shadow;

public class BaseDialog extends FrameLayout {
    protected ThemedDialog dialog;
    protected Overlay overlay;

    // 0: shown as an activity dialog, 1: shown as a window overlay
    protected int mode;

    /**
     * Window-overlay constructor: runs setUp through this(context, 1), then wraps this view in an
     * Overlay bound to the given WindowManager.
     */
    public BaseDialog(Context context, WindowManager windowManager) {
        this(context, 1);

        overlay = new Overlay(getContext(), windowManager);
        overlay.setContentView(this);
    }

    /**
     * Activity constructor: mode 0, with this view set as the content of a ThemedDialog.
     */
    public BaseDialog(Activity activity) {
        this(activity, 0);

        dialog = new ThemedDialog(activity);
        dialog.setContentView(this);
    }

    /**
     * setUp runs here while dialog and overlay are still null, so setUp overrides must not call
     * show or dismiss.
     */
    protected BaseDialog(Context context, int mode) {
        super(context);

        this.mode = mode;

        setUp();
    }

    /**
     * Hook for subclasses to inflate and bind their views; empty here.
     */
    protected void setUp() {
    }

    /**
     * Attaches the inflated layout as a child of this view and returns this for chaining.
     */
    public BaseDialog inflateLayout(int layout) {
        inflate(getContext(), layout, this);

        return this;
    }

    /**
     * Affects only mode 1. The flag is read when show builds the window parameters, so it must be
     * set before show.
     */
    public BaseDialog setLockscreen(boolean high) {
        if (mode == 1) {
            if (overlay != null) overlay.setLockscreen(high);
        }

        return this;
    }

    /**
     * A mode other than 0 or 1 does nothing here, and the same holds in dismiss.
     */
    public void show() {
        switch (mode) {
            case 0:
                dialog.show();
                break;
            case 1:
                overlay.show();
                break;
        }
    }

    public void dismiss() {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                overlay.dismiss();
                break;
        }
    }

    /**
     * Full-screen view that holds the dialog content above a tappable backdrop, all inside the
     * inflated dialog layout.
     */
    protected static class Overlay extends FrameLayout {
        protected WindowManager windowManager;

        protected RelativeLayout root;
        protected FrameLayout content;
        protected Shadow shadow;

        protected Spring backgroundSpring;
        protected Spring shadowSpring;

        protected boolean lockscreen;

        /**
         * Set on the first dismiss and never cleared in this class, so any later dismiss on the
         * same Overlay returns at once.
         */
        private boolean dismissing;

        public Overlay(Context context, WindowManager windowManager) {
            super(context);

            // Both springs start at 0. backgroundSpring is driven as a 0–255 alpha, and
            // shadowSpring as a 0–1 progress.
            backgroundSpring = SpringSystem.create().createSpring();
            shadowSpring = SpringSystem.create().createSpring();

            inflate(context, AppResources.LayoutRes.dialog, this);

            this.windowManager = windowManager;

            root = (RelativeLayout) findViewById(AppResources.IdRes.root);
            // Tapping the backdrop dismisses the overlay. content is made clickable below, so taps
            // on the dialog itself are consumed there and do not reach root.
            root.setClickable(true);
            root.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            shadow = (Shadow) findViewById(AppResources.IdRes.shadow);
            // The shadow starts hidden and collapsed; the show animation grows it once the
            // backdrop has settled.
            shadow.setScaleX(0f);
            shadow.setScaleY(0f);
            shadow.setVisibility(View.GONE);

            content = (FrameLayout) findViewById(AppResources.IdRes.content);
            content.setClickable(true);

            // Configures the shadow spring.
            shadowSpring.setSpringConfig(new SpringConfig(700.0, 35.0));
        }

        public void setContentView(View view) {
            content.addView(view);
        }

        public void setLockscreen(boolean high) {
            this.lockscreen = high;
        }

        public void show() {
            // The view is added before animating, with a window type chosen from the lockscreen
            // flag.
            windowManager.addView(this, getWindowParams());

            // Clears listeners left by an earlier show or dismiss so their callbacks cannot fire
            // again.
            backgroundSpring.removeAllListeners();
            shadowSpring.removeAllListeners();

            // Overshoot clamping stops the value from passing its target, so the alpha handed to
            // Color.argb stays between 0 and 128, roughly half-opaque black.
            backgroundSpring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    int color = Color.argb((int) spring.getCurrentValue(), 0, 0, 0);
                    root.setBackgroundColor(color);
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    // The shadow animation starts only after the backdrop has reached 128.
                    shadow.setVisibility(View.VISIBLE);
                    shadowSpring.addListener(new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            float alpha = (float) spring.getCurrentValue();
                            // Maps progress 0..1 to scale 0.5..1. At 0.6, for example, the shadow
                            // is 60% opaque and drawn at scale 0.8.
                            float scale = (float) (spring.getCurrentValue() * 0.5 + 0.5);

                            shadow.setAlpha(alpha);
                            shadow.setScaleX(scale);
                            shadow.setScaleY(scale);
                        }
                    }).setOvershootClampingEnabled(true).setEndValue(1.0);
                }
            }).setOvershootClampingEnabled(true).setEndValue(128.0);
        }

        public void dismiss() {
            if (dismissing) return;

            dismissing = true;

            backgroundSpring.removeAllListeners();
            shadowSpring.removeAllListeners();

            // The shadow goes first. The background callbacks are only set up inside the shadow's
            // onSpringAtRest, and the view is removed only inside the background's onSpringAtRest.
            shadowSpring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    float alpha = (float) spring.getCurrentValue();
                    float scale = (float) (spring.getCurrentValue() * 0.5 + 0.5);

                    shadow.setAlpha(alpha);
                    shadow.setScaleX(scale);
                    shadow.setScaleY(scale);
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    shadow.setVisibility(View.GONE);

                    backgroundSpring.addListener(new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            int color = Color.argb((int) spring.getCurrentValue(), 0, 0, 0);
                            root.setBackgroundColor(color);
                        }

                        @Override
                        public void onSpringAtRest(Spring spring) {
                            // The view is removed last, so the window stays until both animations
                            // finish; show must have added it first.
                            windowManager.removeView(Overlay.this);
                        }
                    }).setOvershootClampingEnabled(true).setEndValue(0.0);
                }
            }).setOvershootClampingEnabled(true).setEndValue(0.0);
        }

        /**
         * Builds full-screen, translucent window parameters anchored at the top-left. The
         * lockscreen flag chooses between TYPE_SYSTEM_ERROR and TYPE_PHONE.
         */
        private WindowManager.LayoutParams getWindowParams() {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    lockscreen ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            params.gravity = Gravity.TOP | Gravity.START;

            return params;
        }
    }

    // Themed dialog
    protected static class ThemedDialog extends Dialog {
        /**
         * Applies the app's dialog theme style to the Activity-hosted dialog.
         */
        public ThemedDialog(Context context) {
            super(context, AppResources.StyleRes.theme_dialog);
        }
    }
}

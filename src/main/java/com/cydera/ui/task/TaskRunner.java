/*
 * Runs work on the main thread through one shared main-looper Handler and drives each task through
 * onPrepare, runInBackground, onComplete and release. A synchronous task runs every step on the
 * calling thread. Otherwise onPrepare stays on the caller, runInBackground runs on an AsyncTask
 * worker, and onComplete and release run in onPostExecute. ViewTask adds an optional scale-in
 * animation of a target view, and BitmapTask loads a bitmap in the background and shows it on the
 * target when that target is an Image.
 */
package com.cydera.ui.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.cydera.ui.Image;

public class TaskRunner {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMain(Runnable run) {
        mainHandler.post(run);
    }

    public static void runOnMainShortDelay(Runnable run) {
        // Posts with a fixed delay of 300 milliseconds.
        mainHandler.postDelayed(run, 300);
    }

    public static void runOnMainDelayed(Runnable run, int delay) {
        mainHandler.postDelayed(run, delay);
    }

    public static void runTask(BaseTask task) {
        // All four steps run back to back on the calling thread, so the caller waits for the
        // background work.
        if (task.runSync) {
            task.onPrepare();
            task.runInBackground();
            task.onComplete();
            task.release();
        } else {
            // onPrepare runs on the calling thread before the AsyncTask starts, so a ViewTask can
            // shrink its target before loading begins.
            task.onPrepare();
            new AsyncTask<BaseTask, Void, BaseTask>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected BaseTask doInBackground(BaseTask... params) {
                    BaseTask task = params[0];
                    task.runInBackground();
                    return task;
                }

                @Override
                protected void onPostExecute(BaseTask task) {
                    // onPostExecute runs on the main thread, so onComplete may touch views.
                    onTaskDone(task);
                }

                protected void onTaskDone(BaseTask task) {
                    if (task != null) {
                        task.onComplete();
                        task.release();
                    }
                }
            }.execute(task);
        }
    }

    public static abstract class BaseTask {
        protected Context context;
        protected Object[] params;

        /**
         * Defaults to false, so a task runs asynchronously unless setRunSync(true) is called
         * before runTask.
         */
        protected boolean runSync;

        public BaseTask(Context context, Object... params) {
            this(context);
            this.params = params;
        }

        public BaseTask(Context context) {
            this.context = context;
        }

        public BaseTask setRunSync(boolean sync) {
            this.runSync = sync;
            return this;
        }

        /**
         * Runs after onComplete and drops the context and params, so after one run the task holds
         * neither.
         */
        protected void release() {
            params = null;
            this.context = null;
        }

        protected void onPrepare() {
        }

        protected abstract void runInBackground();

        protected abstract void onComplete();
    }

    public static abstract class ViewTask extends BaseTask {
        protected View target;
        protected boolean animate;

        public ViewTask(Context context, Object... params) {
            super(context, params);
        }

        public ViewTask setTarget(View target) {
            this.target = target;
            return this;
        }

        public ViewTask setAnimate(boolean animate) {
            this.animate = animate;
            return this;
        }

        @Override
        protected void onPrepare() {
            super.onPrepare();
            // Scale goes to 0 only for animated asynchronous tasks, the same condition under which
            // onComplete springs it back to 1.
            if (animate && !runSync) {
                target.setScaleX(0);
                target.setScaleY(0);
            }
        }

        @Override
        protected void onComplete() {
            if (animate && !runSync) {
                // The target is copied to a local because release clears the field right after
                // onComplete returns, while spring updates keep arriving later; overshoot clamping
                // keeps the scale from passing 1.
                final View view = target;
                // Spring the target's scale from 0 up to 1
                SpringSystem.create().createSpring().setOvershootClampingEnabled(true)
                        .setCurrentValue(0.0).addListener(new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring spring) {
                                float value = (float) spring.getCurrentValue();

                                view.setScaleX(value);
                                view.setScaleY(value);
                            }

                            @Override
                            public void onSpringAtRest(Spring spring) {
                                // Detaches the listener once the spring settles at its end value.
                                spring.removeAllListeners();
                            }
                        }).setEndValue(1.0);
            }
        }

        @Override
        protected void release() {
            super.release();
            this.animate = false;
            this.target = null;
        }
    }

    public static abstract class BitmapTask extends ViewTask {
        protected Bitmap bitmap;

        public BitmapTask(Context context, Object... params) {
            super(context, params);
        }

        @Override
        protected void runInBackground() {
            bitmap = loadBitmap();
        }

        @Override
        protected void onComplete() {
            // The super call starts the scale-in animation before the bitmap is set.
            super.onComplete();

            // A null target only logs a warning, and a target that is not an Image is left
            // unchanged; either way release then drops the bitmap.
            if (target == null) {
                Log.w("BitmapTask", "No target has been setted.");
            } else if (target instanceof Image) {
                ((Image) target).setImageBitmap(bitmap);
            }
        }

        @Override
        protected void release() {
            super.release();
            bitmap = null;
        }

        protected abstract Bitmap loadBitmap();
    }
}

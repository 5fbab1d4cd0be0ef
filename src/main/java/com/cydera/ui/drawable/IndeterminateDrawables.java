/*
 * Draws a spinner arc that rotates continuously while its sweep grows and shrinks, cycling through
 * a list of colors. Four ValueAnimators share the drawable's fields: the rotation animator loops
 * forever and sets rotation, while the expand and contract animators start each other from their
 * end listeners, and each switch shifts offset so the arc does not jump. The contract step blends
 * toward the next color in its last 30% of time, and its end advances colorIndex. start() launches
 * rotation and expansion together, stop() cancels all animators, and draw paints nothing unless
 * running is true.
 */
package com.cydera.ui.drawable;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.cydera.ui.util.Dimens;

/**
 * An indeterminate circular progress drawable with a rotating arc that expands and contracts.
 */
public class IndeterminateDrawables extends Drawable implements Animatable {

    /**
     * Shared by all instances; blends ARGB colors during the contract step.
     */
    private static final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    private static final Interpolator linearInterpolator = new LinearInterpolator();
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Sets the fade animator's timing.
     */
    public static final Interpolator fadeInterpolator = new LinearInterpolator();

    /**
     * Area the arc is drawn in, inset from the bounds by half the stroke; refilled in
     * onBoundsChange.
     */
    private final RectF arcBounds = new RectF();
    private Paint paint;
    /**
     * Kept apart from the paint because each paint.setColor call overwrites the paint's alpha.
     */
    private int alpha = 255;

    /**
     * Offset of sweep angle when arc is expanding or contracting
     * Used for increasing the size of arc
     */
    private float offset = 0.0f;

    /**
     * Current rotation in degrees, 0 to 360, written by the rotation animator.
     */
    private float rotation = 0.0f;

    /**
     * Current sweep angle of the arc
     * A sweep angle is angle in degree from the start angle of the arc,
     * to the end angle of the arc.
     */
    private float sweepAngle;

    /**
     * Multiplier to the current sweep angle when the fading out animation is applied
     */
    private float arcScale = 1.0f;

    /**
     * Interpolator used for animating the trimming sweep Value
     */
    private Interpolator trimInterpolator;

    /**
     * Interpolator used for animating the rotation
     */
    private Interpolator rotationInterpolator;

    /**
     * Animator used for animating the arc rotation
     */
    private ValueAnimator rotationAnimator;

    /**
     * Animator used for animating the expanding of the arc
     */
    private ValueAnimator expandAnimator;

    /**
     * Animator used for animating the contracting of the arc
     */
    private ValueAnimator contractAnimator;

    /**
     * Animator used for fading out and stopping
     */
    private ValueAnimator fadeAnimator;

    /**
     * Paint stroke width of arc
     */
    private float strokeWidth;

    /**
     * to keep track of each color transition animations
     */
    private int colorIndex;

    /**
     * Never empty: the constructor reads colors[0] and Builder.withColors rejects null or empty
     * arrays.
     */
    private int[] colors;

    /**
     * Current color of the arc
     */
    private int currentColor;

    /**
     * animation speed of the trim animator
     */
    private float trimSpeed;

    /**
     * rotationspeed of the arc progress
     */
    private float rotationSpeed;

    /**
     * Minimum angle value for spinner arc sweep
     */
    private int minSweep;

    /**
     * Maximum angle value for spinner arc sweep
     */
    private int maxSweep;

    /**
     * Current state of the spinner animation
     */
    private boolean running;

    /**
     * State of the sweep angle animator
     *
     * When it's true, the expand animator is running
     * When false, the contract animator is running
     */
    private boolean expanding;

    /**
     * Set on start so that the first expansion grows from zero instead of the minimum sweep
     */
    private boolean reversing;

    /**
     * Animators are created last because their listeners read the sweep limits, speeds and
     * interpolators assigned above.
     */
    private IndeterminateDrawables(int[] colors, float strokeWidth, float trimSpeed, float rotationSpeed, int minSweep, int maxSweep, CapStyle capStyle, Interpolator rotationInterpolator, Interpolator trimInterpolator) {
        this.trimInterpolator = trimInterpolator;
        this.rotationInterpolator = rotationInterpolator;
        this.strokeWidth = strokeWidth;
        this.colorIndex = 0;
        this.colors = colors;
        this.currentColor = colors[0];
        this.trimSpeed = trimSpeed;
        this.rotationSpeed = rotationSpeed;
        this.minSweep = minSweep;
        this.maxSweep = maxSweep;

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.paint.setStrokeCap(capStyle == CapStyle.ROUNDED ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        this.paint.setColor(colors[0]);

        createAnimators();
    }

    /**
     * Resets the spinner for the next transition animation
     */
    private void resetPaint() {
        // reversing makes the first expansion after start grow from 0 instead of minSweep;
        // restoring currentColor means a restarted spinner resumes on the color where it stopped,
        // not on colors[0].
        reversing = true;
        paint.setColor(currentColor);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRunning()) {
            return;
        }

        // While expanding, start = rotation − offset, so the tail holds relative to rotation and
        // the head grows; while contracting the start moves forward by 360 − sweep, holding the
        // head and pulling the tail in. E.g. rotation 90, offset 20, contracting with sweep 200:
        // 70 + 160 = 230.
        float startAngle = rotation - offset;
        float sweepAngle = this.sweepAngle;

        if (!expanding)
            startAngle += 360 - sweepAngle;

        // Java's % keeps the sign of the left operand, so the result lies between −360 and 360.
        startAngle %= 360;

        // During a fade the arc's end angle stays put and the tail moves up by the lost sweep:
        // start 230, sweep 200, scale 0.5 gives sweep 100 and start (230 + 100) % 360 = 330, both
        // ending at 430.
        if (arcScale < 1.0f) {
            float newSweepAngle = sweepAngle * arcScale;
            startAngle = (startAngle + (sweepAngle - newSweepAngle)) % 360;
            sweepAngle = newSweepAngle;
        }

        // The color steps call setColor, which replaces the paint's alpha, so the host's alpha is
        // applied again here.
        paint.setAlpha(alpha);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Inset by half the stroke plus half a pixel so the stroke stays within the bounds; bounds
        // 0..48 with a 4 px stroke give 2.5..45.5.
        arcBounds.left = bounds.left + (strokeWidth / 2f) + .5f;
        arcBounds.right = bounds.right - (strokeWidth / 2f) - .5f;
        arcBounds.top = bounds.top + (strokeWidth / 2f) + .5f;
        arcBounds.bottom = bounds.bottom - (strokeWidth / 2f) - .5f;
    }

    /**
     * Keeps the arc continuous: the contracted arc started at rotation − offset + 360 − minSweep,
     * and adding minSweep to offset gives the same angle modulo 360 under the expanding formula.
     */
    private void beginExpand() {
        expanding = true;
        offset += minSweep;
    }

    /**
     * The matching switch: at full sweep the arc starts at rotation − offset, and the contracting
     * formula adds back the 360 − maxSweep added here. With the default 360 maximum this adds 0.
     */
    private void beginContract() {
        expanding = false;
        offset += 360 - maxSweep;
    }

    private void createAnimators() {
        rotationAnimator = ValueAnimator.ofFloat(0, 360);
        rotationAnimator.setInterpolator(rotationInterpolator);
        // One turn takes 2000 ms at speed 1 and 1000 ms at speed 2.
        rotationAnimator.setDuration((long) (2000f / rotationSpeed));
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Uses the interpolated fraction rather than the animated value, giving the same
                // 0–360 range.
                float angle = animation.getAnimatedFraction() * 360;
                setRotation(angle);
            }
        });
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);

        expandAnimator = ValueAnimator.ofFloat(minSweep, maxSweep);
        expandAnimator.setInterpolator(trimInterpolator);
        // Each half of the grow–shrink cycle lasts 600 ms divided by trimSpeed.
        expandAnimator.setDuration((long) (600f / trimSpeed));
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float newAngle;

                // The animator's own minSweep..maxSweep values are not used; the angle comes from
                // the fraction, spanning 0..maxSweep on the first expansion after start and
                // minSweep..maxSweep afterwards.
                if (reversing) {
                    newAngle = fraction * maxSweep;
                } else {
                    newAngle = minSweep + (fraction * (maxSweep - minSweep));
                }

                setSweepAngle(newAngle);
            }
        });

        // The canceled flag matters because ValueAnimator.cancel() also calls onAnimationEnd;
        // without it a stop() would start the contract animator again.
        expandAnimator.addListener(new Animator.AnimatorListener() {
            boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
                expanding = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    // Cleared here so only the first expansion after start grows from 0.
                    reversing = false;
                    beginContract();
                    contractAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        contractAnimator = ValueAnimator.ofFloat(maxSweep, minSweep);
        contractAnimator.setInterpolator(trimInterpolator);
        contractAnimator.setDuration((long) (600f / trimSpeed));
        contractAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Counts down from maxSweep to minSweep; with the defaults, fraction 0.5 gives 360
                // − 0.5 × 340 = 190.
                float newAngle = maxSweep - (fraction * (maxSweep - minSweep));
                setSweepAngle(newAngle);

                final long duration = animation.getDuration();
                final long playTime = animation.getCurrentPlayTime();
                // Color timing uses raw elapsed time over duration, not the interpolated fraction,
                // so the blend is linear in time whatever trimInterpolator is.
                final float percentage = (float) playTime / duration;

                float threshold = 0.7f;

                // With one color there is nothing to blend toward. Past 70% the paint moves from
                // currentColor toward the next color: at 85%, colorFraction is (0.85 − 0.7) / 0.3
                // = 0.5. currentColor itself is left unchanged here.
                if (colors.length > 1 && percentage > threshold) {
                    int next = (colorIndex + 1) % colors.length;

                    int start = currentColor;
                    int end = colors[next];

                    float colorFraction = (percentage - threshold) / (1 - threshold);
                    int color = (Integer) colorEvaluator.evaluate(colorFraction, start, end);
                    paint.setColor(color);
                }
            }
        });

        contractAnimator.addListener(new ValueAnimator.AnimatorListener() {
            boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    beginExpand();

                    // Commits the color the blend was heading to, wrapping after the last entry,
                    // before the next expansion starts.
                    colorIndex  = (colorIndex + 1) % colors.length;
                    currentColor = colors[colorIndex];
                    paint.setColor(currentColor);

                    expandAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Takes arcScale from 1 to 0 over 200 ms; draw uses it to shorten the arc from its tail.
        fadeAnimator = ValueAnimator.ofFloat(1, 0);
        fadeAnimator.setInterpolator(fadeInterpolator);
        fadeAnimator.setDuration(200);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setArcScale(1 - animation.getAnimatedFraction());
            }
        });
        fadeAnimator.addListener(new ValueAnimator.AnimatorListener() {
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Scale is reset even on cancel so the next draw shows the full arc; only a
                // completed fade stops the spinner.
                setArcScale(1);
                if (!canceled) {
                    stop();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void start() {
        // A start while already running is ignored, so animators are not restarted mid-cycle.
        if (isRunning()) {
            return;
        }

        running = true;
        resetPaint();

        this.rotationAnimator.start();
        this.expandAnimator.start();

        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }

        running = false;
        // running is cleared first so draw paints nothing; the listeners' canceled flags keep the
        // end callbacks from chaining into new animations.
        cancelAnimators();
        invalidateSelf();
    }

    /**
     * Cancels all animations
     */
    private void cancelAnimators() {
        rotationAnimator.cancel();
        expandAnimator.cancel();
        contractAnimator.cancel();
        fadeAnimator.cancel();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * The rotation animator overwrites this value on its next frame while running.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidateSelf();
    }

    private void setArcScale(float arcScale) {
        this.arcScale = arcScale;
        invalidateSelf();
    }

    public enum CapStyle {
        NORMAL,
        ROUNDED
    }

    public static class Builder {

        private Interpolator rotationInterpolator;
        private Interpolator trimInterpolator;
        private float strokeWidth;
        private float trimSpeed;
        private float rotationSpeed;
        private int[] colors;
        private int maxSweep;
        private int minSweep;
        private CapStyle capStyle;

        public Builder(Context context) {
            // Trim steps decelerate and rotation is linear; the remaining defaults come from
            // applyDefaults.
            this.trimInterpolator = decelerateInterpolator;
            this.rotationInterpolator = linearInterpolator;

            applyDefaults(context);
        }

        private void applyDefaults(Context context) {
            this.strokeWidth =  Dimens.dpToPx(context,4f);
            this.trimSpeed = 1f;
            this.rotationSpeed = 1f;
            this.colors = new int[]{0xFFFFFFFF}; // White
            // Sweep limits in degrees: the arc grows to a full circle and shrinks to 20°.
            this.minSweep = 20;
            this.maxSweep = 360;
            this.capStyle = CapStyle.ROUNDED;
        }

        /**
         * The array is stored as given, not copied.
         */
        public Builder withColors(int colors[]) {
            checkColors(colors);
            this.colors = colors;
            return this;
        }

        /**
         * Each build creates a fresh drawable with its own animators; drawables built from one
         * Builder share its colors array.
         */
        public IndeterminateDrawables build() {
            return new IndeterminateDrawables(colors, strokeWidth, trimSpeed, rotationSpeed, minSweep, maxSweep, capStyle, rotationInterpolator, trimInterpolator);
        }
    }

    /**
     * Rejects null or empty arrays with IllegalArgumentException, before the constructor's
     * colors[0] would fail.
     */
    static void checkColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            throw new IllegalArgumentException("You must provide at least 1 color");
        }
    }

}

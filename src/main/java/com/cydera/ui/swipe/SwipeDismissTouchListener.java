/*
 * Lets the user drag ListView rows sideways. A long enough drag, or a fling in the same direction,
 * slides the row off, collapses its height and reports the dismissed positions. onTouch runs a
 * state machine for each gesture. DOWN finds the row under the finger and starts a velocity
 * tracker if the adapter allows dismissal. MOVE decides whether a horizontal swipe has begun and
 * moves the row's content view. UP or CANCEL either dismisses or springs back, then clears the
 * gesture state. Only when every pending collapse has finished are the queued positions sorted and
 * passed to onDismissed, after which the row views are restored.
 */
package com.cydera.ui.swipe;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.cydera.ui.adapter.DismissibleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SwipeDismissTouchListener implements View.OnTouchListener {
    /**
     * Starts at 1 and is overwritten with the list width on every touch event.
     */
    protected int viewWidth = 1;
    protected SpringSystem animator = SpringSystem.create();

    /**
     * Rows whose collapse has started; emptied only after the last pending collapse ends.
     */
    protected List<PendingDismiss> pendingDismisses = new ArrayList<>();

    /**
     * Raised at UP when a dismissal starts and lowered when that row's collapse spring settles;
     * zero means no dismissal is in flight.
     */
    protected int pendingCount;
    protected int touchSlop;
    protected int minFlingVelocity;
    protected int maxFlingVelocity;
    /**
     * Set to plus or minus touchSlop when a swipe begins, so the content starts moving from 0
     * instead of jumping by the slop; with a slop of 16 and the finger at +20, the translation is
     * 4.
     */
    protected int swipeOffset;
    protected int downPosition;

    protected ListView listView;

    protected float downX;
    protected float downY;

    protected ViewGroup downRow;
    protected View downContent;

    protected boolean scrolling;
    protected boolean swiping;

    protected VelocityTracker velocityTracker;

    public SwipeDismissTouchListener(ListView listView) {
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        touchSlop = configuration.getScaledTouchSlop();
        // Flings must be sixteen times the platform minimum, so a platform minimum of 50 px/s
        // becomes 800 px/s.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.listView = listView;
        // Replaces any scroll listener already set on the list; subclasses get the scroll
        // callbacks through onListScroll.
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a finger-driven scroll blocks swipes; fling and idle states clear the flag.
                setScrolling(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public abstract int getSwipeViewId();

    public abstract void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount);

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = false;
        viewWidth = listView.getWidth();
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // While the list is being touch-scrolled, no row is picked and no tracker is made,
                // so the MOVE and UP of this gesture are ignored.
                if (!this.scrolling) {
                    Rect rect = new Rect();
                    int childCount = listView.getChildCount();
                    int[] listViewCoordinates = new int[2];
                    listView.getLocationOnScreen(listViewCoordinates);
                    // Converts raw screen coordinates to list-relative ones, the same space in
                    // which getHitRect reports each child's bounds.
                    int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                    int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                    View childView;
                    for (int i = 0; i < childCount; i++) {
                        childView = listView.getChildAt(i);
                        childView.getHitRect(rect);
                        if (rect.contains(x, y)) {
                            // Each row must be a ViewGroup for this cast; downContent is whatever
                            // view in it carries getSwipeViewId.
                            downRow = (ViewGroup) childView;
                            downContent = downRow.findViewById(getSwipeViewId());
                            break;
                        }
                    }
                    if (downRow != null) {
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        downPosition = listView.getPositionForView(downRow);
                        // For a row the adapter won't dismiss, the references are dropped and no
                        // tracker is created, so the rest of the gesture is ignored.
                        if (canDismiss(listView, downPosition)) {
                            velocityTracker = VelocityTracker.obtain();
                            velocityTracker.addMovement(motionEvent);
                        } else {
                            downRow = null;
                            downContent = null;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                // 1000 gives pixels per second, the same unit as the ViewConfiguration fling
                // limits.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(velocityTracker.getXVelocity());
                float velocityY = Math.abs(velocityTracker.getYVelocity());
                float deltaX = motionEvent.getRawX() - downX;
                boolean dismiss = false;
                boolean dismissRight = false;
                // Distance rule: with a list 900 px wide, the drag must exceed 600 px, and its
                // sign picks the direction. Failing that, a fling counts if its horizontal speed
                // is within the fling limits and greater than its vertical speed.
                if (Math.abs(deltaX) > viewWidth / 1.5f && this.swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity && velocityY < velocityX
                        && this.swiping) {
                    // A fling only dismisses when it goes the same way as the drag.
                    boolean flingLeft = velocityTracker.getXVelocity() < 0;
                    boolean dragLeft = deltaX < 0;
                    dismiss = flingLeft == dragLeft;
                    // Only reached as a dismissal when the fling and drag agree, so this matches
                    // the drag direction.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                // getPositionForView gives INVALID_POSITION when it cannot place the row, and such
                // a row is never dismissed.
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    // Counted before the slide starts, so a second swipe finished during this
                    // animation keeps the final report waiting for both.
                    pendingCount++;
                    // Copied into finals because the fields below are cleared before the spring
                    // finishes.
                    final int position = downPosition;
                    final View content = downContent;
                    final ViewGroup row = downRow;
                    // Slides the content from its current offset to the list edge, for example
                    // from 650 to 900 on a 900 px list, then starts the height collapse and
                    // destroys the spring.
                    animator.createSpring().addListener(new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring tween) {
                            content.setTranslationX((float) tween.getCurrentValue());
                        }
                        @Override
                        public void onSpringAtRest(Spring tween) {
                            animateDismiss(row, content, position);
                            tween.destroy();
                        }
                    }).setOvershootClampingEnabled(true).setCurrentValue(downContent.getTranslationX()).setEndValue(dismissRight ? viewWidth : -viewWidth);
                } else {
                    resetView(downContent);
                }
                // A null tracker marks "no gesture in progress", which MOVE, UP and CANCEL all
                // test first.
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0f;
                downY = 0f;
                downRow = null;
                downContent = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // MOVE is ignored when no dismissible row was picked, or while the list is
                // touch-scrolling.
                if (velocityTracker == null || this.scrolling) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // With a slop of 16 and deltaX of 30, deltaY must stay under 15 to start a swipe.
                // Once swiping is set, it stays set until UP or CANCEL, even if later moves fail
                // this test.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipeOffset = (deltaX > 0 ? touchSlop : -touchSlop);
                    // Keeps the list's parents from taking over the gesture once it is a swipe.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel the list's own touch handling once a horizontal swipe starts.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The copy keeps the event's time and position; only its action is changed,
                    // and it is recycled right after use.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    // Only swiping MOVEs are consumed; every other event returns false so the list
                    // still handles it.
                    downContent.setTranslationX(deltaX - swipeOffset);
                    result = true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                // The content is only moved during a swipe, so only then does it need springing
                // back.
                if (downContent != null && swiping) {
                    resetView(downContent);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                downX = 0f;
                downY = 0f;
                downRow = null;
                downContent = null;
                downPosition = ListView.INVALID_POSITION;
                swiping = false;
                break;
            }
        }

        return result;
    }

    /**
     * Springs the view's translation back to 0 from wherever the drag left it, and destroys the
     * spring once it rests.
     */
    protected void resetView(final View view) {
        animator.createSpring().addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring tween) {
                view.setTranslationX((float) tween.getCurrentValue());
            }
            @Override
            public void onSpringAtRest(Spring tween) {
                tween.destroy();
            }
        }).setOvershootClampingEnabled(true).setCurrentValue(view.getTranslationX()).setEndValue(0);
    }

    /**
     * Queues the row and collapses its height to 0. The queued entry keeps the row's height so the
     * recycled row can be restored afterwards.
     */
    protected void animateDismiss(final ViewGroup row, final View content, final int dismissPosition) {
        // Queued before the height changes, because PendingDismiss records row.getHeight() when it
        // is built; queuing later would store a shrunken height.
        pendingDismisses.add(new PendingDismiss(row, content, dismissPosition));
        final ViewGroup.LayoutParams params = row.getLayoutParams();
        final int originalHeight = row.getHeight();
        animator.createSpring().addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring tween) {
                // The spring value is truncated to whole pixels and the row is laid out again on
                // each step.
                params.height = (int) tween.getCurrentValue();
                row.setLayoutParams(params);
            }
            @Override
            public void onSpringAtRest(Spring tween) {
                // Lowered here, at the end of the collapse rather than the slide, so the report
                // waits until every row has fully collapsed.
                pendingCount--;
                // Report all dismissals together once the last collapse animation finishes.
                if (pendingCount == 0) {
                    // Sorts ascending by position, so dismissing position 5 and then position 2
                    // reports [2, 5].
                    Collections.sort(pendingDismisses);
                    List<Integer> dismissPositions = new ArrayList<>();
                    for (PendingDismiss pendingDismiss : pendingDismisses) {
                        dismissPositions.add(pendingDismiss.position);
                    }
                    onDismissed(listView, dismissPositions);
                    downPosition = ListView.INVALID_POSITION;
                    // Restore the recycled row views to their original state.
                    for (PendingDismiss pendingDismiss : pendingDismisses) {
                        pendingDismiss.content.setTranslationX(0);
                        ViewGroup.LayoutParams lp = pendingDismiss.row.getLayoutParams();
                        // Each queued row gets back the height it had when its collapse began.
                        lp.height = pendingDismiss.height;
                        pendingDismiss.row.setLayoutParams(lp);
                    }
                    // A synthetic CANCEL at (0, 0) is dispatched through the list so that any
                    // gesture it is tracking ends after the rows are restored.
                    long now = SystemClock.uptimeMillis();
                    MotionEvent event = MotionEvent.obtain(now,
                            now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    listView.dispatchTouchEvent(event);
                    // Cleared only after the rows are restored, so the next batch starts empty.
                    pendingDismisses.clear();
                }
                tween.destroy();
            }
        }).setOvershootClampingEnabled(true).setCurrentValue(originalHeight).setEndValue(0);
    }

    /**
     * Called once per batch, with the positions in ascending order.
     */
    public abstract void onDismissed(ListView listView, List<Integer> positions);

    /**
     * Dismissal is allowed where the adapter's isDismissable allows it.
     * The adapter must be a DismissibleAdapter, or the cast throws.
     */
    public boolean canDismiss(ListView listView, int position) {
        return ((DismissibleAdapter) listView.getAdapter()).isDismissable(position);
    }

    /**
     * Orders queued dismissals by list position, ascending.
     */
    public static class PendingDismiss implements Comparable {
        public int position;
        public int height;
        public ViewGroup row;
        public View content;

        public int compareByPosition(PendingDismiss other) {
            // Subtraction is safe here because only valid, non-negative positions are ever queued.
            return this.position - other.position;
        }

        public PendingDismiss(ViewGroup row, View content, int position) {
            this.position = position;
            // Captured at construction, before any collapse step changes the row's height.
            this.height = row.getHeight();
            this.row = row;
            this.content = content;
        }

        @Override
        public int compareTo(Object obj) {
            // Only compares against other PendingDismiss objects; any other type makes the cast
            // throw.
            return compareByPosition((PendingDismiss) obj);
        }
    }

}

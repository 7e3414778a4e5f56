/*
 * A ViewDragHelper drives the dragging of the first child along one axis, chosen by dragEdge.
 * onInterceptTouchEvent decides when a gesture becomes a drag. clampViewPosition* lets the child
 * move only away from its resting place towards the edge, up to one full width or height. On
 * release, onViewReleased either calls the listener or starts a settle animation, and
 * computeScroll carries that animation forward frame by frame.
 */
package com.elmera.app.ui.SwipeBack;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the activity's content and lets it be dragged towards the drag edge (BOTTOM: pulled down);
 * released past FINISH_THRESHOLD of the way, the listener is told to leave, otherwise the content
 * settles back.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    /**
     * As a fraction of the dragged axis: on a 1920-pixel-high layout, a release at 600 (0.3125)
     * finishes, and a release at 500 (0.26) settles back.
     */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    /**
     * TOP moves the content upwards until setDragEdge changes it.
     */
    private DragEdge dragEdge = DragEdge.TOP;
    private SwipeBackListener swipeBackListener;
    /**
     * Set on ACTION_DOWN and used to measure how far a move has gone on each axis.
     */
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1.0 keeps the helper's normal touch slop.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setSwipeBackListener(SwipeBackListener swipeBackListener) {
        this.swipeBackListener = swipeBackListener;
    }

    private boolean isHorizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A gesture that goes mostly across the drag direction belongs to the content,
                // e.g. the pager's page swipes when dragging down.
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // A move counts only once it passes the touch slop. For example, with a vertical
                // edge, a slop of 16, dx 40 and dy 10, the gesture is across the drag direction
                // and is left to the child.
                if (Math.max(dx, dy) > dragHelper.getTouchSlop() && (isHorizontal() ? dy > dx : dx > dy)) {
                    // Drops the helper's tracking of this gesture, so it does not start a drag
                    // from it.
                    dragHelper.cancel();
                    return false;
                }
                break;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here for the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // True while a settle animation still has frames, so another frame is requested.
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the first child can be dragged.
            return child == getChildAt(0);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range of 0 on the cross axis keeps the helper from treating movement on that axis
            // as a drag.
            return isHorizontal() ? getWidth() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : getHeight();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragEdge == DragEdge.LEFT) return clamp(left, -getWidth(), 0);
            if (dragEdge == DragEdge.RIGHT) return clamp(left, 0, getWidth());
            // Pins the axis that is not being dragged at 0.
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == DragEdge.TOP) return clamp(top, -getHeight(), 0);
            if (dragEdge == DragEdge.BOTTOM) return clamp(top, 0, getHeight());
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Velocity plays no part; only the distance from 0 as a share of the width or height
            // decides.
            float dragged = isHorizontal()
                    ? Math.abs(releasedChild.getLeft()) / (float) getWidth()
                    : Math.abs(releasedChild.getTop()) / (float) getHeight();

            // Without a listener, every release settles back.
            if (dragged > FINISH_THRESHOLD && swipeBackListener != null) {
                swipeBackListener.onSwipeBack();
            } else {
                dragHelper.settleCapturedViewAt(0, 0);
                // Starts the computeScroll loop that runs the settle animation.
                invalidate();
            }
        }
    }
}

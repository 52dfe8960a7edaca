/*
 * Turns a view's touch events into drag steps for a listener. ACTION_DOWN records the focus and
 * asks onMoveBegin whether to track; each move measures the focus against the last accepted focus
 * and passes the detector to onMove, which reads getFocusDelta. Whether onMove returns true
 * decides if that focus becomes the new reference. Adding or lifting a finger only moves the
 * reference, so the jump in focus is never reported. ACTION_UP or ACTION_CANCEL calls onMoveEnd if
 * tracking and clears the state.
 */
package com.bridato.makeup.plus.camera.photo.editor.util;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports drags: the movement of the touch focus (the mean of the pointers down) between two
 * move events, from the first touch until the last pointer lifts.
 */
public class MoveGestureDetector {

    public interface OnMoveGestureListener {
        boolean onMove(MoveGestureDetector detector);

        boolean onMoveBegin(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    /**
     * By default tracking starts, and because onMove returns false the reference never advances:
     * each delta is the total movement since the last touch or finger change.
     */
    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
        }
    }

    private final OnMoveGestureListener listener;
    /**
     * One instance is reused and returned by getFocusDelta, so its values change on the next move.
     */
    private final PointF focusDelta = new PointF();
    private PointF lastFocus;
    private boolean inProgress;

    public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastFocus = focus(event);
                focusDelta.set(0, 0);
                // If the listener returns false, moves are ignored until the next ACTION_DOWN.
                inProgress = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The focus jumps when a finger is added or lifted; start measuring again.
                lastFocus = focus(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress || lastFocus == null)
                    break;
                PointF current = focus(event);
                // Example: reference (100, 50), current focus (110, 45), giving a delta of (10,
                // -5).
                focusDelta.set(current.x - lastFocus.x, current.y - lastFocus.y);
                // When the listener declines, the reference stays, so the next delta is measured
                // from the same point.
                if (listener.onMove(this))
                    lastFocus = current;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress)
                    listener.onMoveEnd(this);
                inProgress = false;
                lastFocus = null;
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }

    private static PointF focus(MotionEvent event) {
        // On ACTION_POINTER_UP the lifting pointer is still in the event; skipping it gives the
        // focus of the fingers that stay, e.g. (0,0), (100,0), (50,90) lifting index 1 gives (25,
        // 45).
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip)
                continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        // A count of zero returns the origin rather than dividing by zero.
        return count == 0 ? new PointF() : new PointF(x / count, y / count);
    }
}

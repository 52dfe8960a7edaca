/*
 * A horizontal seek bar stood upright: measuring and size changes swap width and height, and
 * drawing rotates the canvas. Down, move and up touches are turned into progress from the finger's
 * height in onTouchEvent, so they never reach the base class's own drag handling.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar standing upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base lays its track along its width, so it gets the view's height as width to match
        // the rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, so the bar's length becomes
        // the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees puts the track's start at the bottom, and translating by -height
        // moves the rotated track back into view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /** Sets the progress and moves the thumb to it. */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Running the size change again makes the base lay out the thumb for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // The top is max and the bottom 0: with max 100 and height 400, y=100 gives
                // 100-25=75. Math.max(1, ...) avoids dividing by zero before layout, and the clamp
                // keeps touches outside the bar within 0..max.
                int progress = getMax() - (int) (getMax() * event.getY() / Math.max(1, getHeight()));
                setProgressAndThumb(Math.max(0, Math.min(getMax(), progress)));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

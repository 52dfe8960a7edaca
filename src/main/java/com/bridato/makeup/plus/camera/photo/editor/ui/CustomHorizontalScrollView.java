/*
 * Extends the horizontal scroller with three optional behaviours, each switched on by its setter:
 * a listener told of every scroll change, a fixed bounce allowance for overscrolling, and a grey
 * arrow at the visible right edge. onScrollChanged and dispatchDraw both measure the content
 * through contentWidth, the width of the single child. The arrow is drawn after the children so it
 * sits on top of them.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal list that reports its scrolling, may overscroll with a bounce, and may draw an
 * arrow at its right edge while more content lies beyond it.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface OnCustomScrollListener {
        /** scrollX now, the largest scrollX, the change of this step, and the content's width. */
        void onCustomScroll(int scrollStartX, int scrollEndX, int scrollingX, int scrolledWidth);
    }

    /**
     * In pixels; passed as the horizontal overscroll limit only while bounce is on.
     */
    private static final int BOUNCE_DISTANCE = 60;

    private OnCustomScrollListener listener;
    private boolean bounce;
    private boolean showArrow;
    /**
     * The paint and path are reused by every dispatchDraw so that drawing allocates nothing.
     */
    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arrowPaint.setColor(Color.GRAY);
    }

    public void setOnCustomScrollListener(OnCustomScrollListener listener) {
        this.listener = listener;
    }

    public void setEnableBounceOverScroll(boolean bounce) {
        this.bounce = bounce;
    }

    public void setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        invalidate();
    }

    /**
     * A HorizontalScrollView holds at most one child, so its width is the scrollable content's
     * width; it is 0 before a child is added.
     */
    private int contentWidth() {
        return getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The largest scrollX is clamped to 0 when the content is narrower than the view. Example:
        // content 1000, view 400, scrolled from 100 to 150 gives (150, 600, 50, 1000).
        if (listener != null)
            listener.onCustomScroll(l, Math.max(0, contentWidth() - getWidth()), l - oldl, contentWidth());
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // With bounce off, the platform's own limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                bounce ? BOUNCE_DISTANCE : maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The canvas here is already shifted by the scroll, so scrollX + width is the visible
        // right edge. Example: content 1000, width 400, scrollX 600 gives 1000, which is not less
        // than 1000, so no arrow is drawn at the end.
        if (showArrow && getScrollX() + getWidth() < contentWidth()) {
            // With a height of 120, size is 20 and the triangle runs from (right - 20, 40) to its
            // tip at (right, 60) and back through (right - 20, 80).
            float right = getScrollX() + getWidth(), mid = getHeight() / 2f, size = getHeight() / 6f;
            arrow.reset();
            arrow.moveTo(right - size, mid - size);
            arrow.lineTo(right, mid);
            arrow.lineTo(right - size, mid + size);
            arrow.close();
            canvas.drawPath(arrow, arrowPaint);
        }
    }
}

/*
 * Draws the collage cells from the given layout's regions and runs a blink loop: the blink
 * runnable flips blinkOn and reposts itself while the interval is above 0. setSelPosition moves
 * the boundary between the filled, done cells and the outlined next one. Nothing is drawn until
 * setVisible(true) has been called and a layout with regions has been set.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;

/**
 * The collage progress over the preview: the layout's cells in a square of the given size, the
 * cells already shot filled, the one to shoot next outlined in the accent colour. With an
 * interval above 0 the next cell blinks at that interval.
 */
public class CollageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RegionInfo collage;
    private int size;
    private int selPosition;
    private boolean visible;
    private long interval;
    private boolean blinkOn = true;
    /**
     * Reposts itself only while interval stays above 0, so setting 0 ends the loop once
     * setINTERVAL has removed the pending run.
     */
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            blinkOn = !blinkOn;
            invalidate();
            if (interval > 0)
                postDelayed(this, interval);
        }
    };

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCollague(RegionInfo collage, int sizePx) {
        this.collage = collage;
        this.size = sizePx;
        invalidate();
    }

    /** The cell shot next; the ones before it are done. */
    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
        invalidate();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public void setINTERVAL(long interval) {
        this.interval = interval;
        // Drops any pending blink so two loops never run at once, and restarts with the accent
        // shown.
        removeCallbacks(blink);
        blinkOn = true;
        if (interval > 0)
            postDelayed(blink, interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so the runnable does not keep posting after the view leaves the window.
        removeCallbacks(blink);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!visible || collage == null || collage.regions == null)
            return;
        // A size of 0 means the view's width, and either way the square fits the view: size 0 in a
        // 300 by 500 view gives a side of 300 at top 100.
        float side = Math.min(size > 0 ? size : getWidth(), Math.min(getWidth(), getHeight()));
        float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        paint.setStrokeWidth(side / 40);
        RectF box = new RectF();
        for (int i = 0; i < collage.regions.size(); i++) {
            CollagueIconView.placeCell(collage.regions.get(i), left, top, side, box);
            if (i < selPosition) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xCCFFFFFF);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                // Cells after the next one, and the next one during its off phase, get the dim
                // outline.
                paint.setColor(i == selPosition && blinkOn ? 0xFFFF4081 : 0x99FFFFFF);
            }
            canvas.drawRect(box, paint);
        }
    }
}

/*
 * Keeps two circle centres and one radius in picture pixels. setData places them at 38% and 62%
 * across and 45% down, with a radius of 12% of the width. Touches move whichever circle was
 * pressed, and drawOverlay maps the circles onto the shown frame. processBulgeBreast opens an undo
 * step, bulges the original at the first centre, bulges that result at the second, and shows the
 * outcome.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

/**
 * The chest tool's view: two round areas, each dragged to its place, are enlarged by the slider's
 * level when the slider is let go; each change is one undo step.
 */
public class BulgeBreastView extends BeautyImageView {

    private final PointF[] areas = new PointF[2];
    private float radius;
    /**
     * Index of the circle being dragged, or -1 when none is.
     */
    private int dragged = -1;
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BulgeBreastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setStyle(Paint.Style.STROKE);
        areaPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        areaPaint.setColor(Color.WHITE);
    }

    public void setData(Bitmap bitmap, int[] imageSize, ProgressBar progressBar, BeautyCallback callback) {
        setPicture(bitmap, imageSize, progressBar, callback);
        areas[0] = new PointF(bitmap.getWidth() * 0.38f, bitmap.getHeight() * 0.45f);
        areas[1] = new PointF(bitmap.getWidth() * 0.62f, bitmap.getHeight() * 0.45f);
        radius = bitmap.getWidth() * 0.12f;
        // Posted, so the callback runs from the view's queue after setData returns.
        post(() -> callback.setupListeners(0, 0));
    }

    /** The areas are moved by dragging them here; the tool's own flag changes nothing. */
    public void setAreaMoved(boolean moved) {
    }

    /** Enlarges both areas of the picture as given by the level (0..100), then tells the tool. */
    public void processBulgeBreast(int level) {
        beginStep();
        // Strength is half the level's fraction, so level 60 gives 0.3; levels above 100 count as
        // 100.
        Bitmap one = FaceWarp.bulge(original, areas[0].x, areas[0].y, radius, 0.5f * Math.min(100, level) / 100f);
        setEdited(FaceWarp.bulge(one, areas[1].x, areas[1].y, radius, 0.5f * Math.min(100, level) / 100f));
        // The first pass's bitmap is only an intermediate and is recycled once the second pass has
        // been made from it.
        one.recycle();
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (callback != null)
            callback.onSaveDone(0, 0, 0, 0);
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF frame) {
        // Picture pixels to frame pixels, taken from the original's width.
        float scale = frame.width() / original.getWidth();
        for (PointF area : areas)
            canvas.drawCircle(frame.left + area.x * scale, frame.top + area.y * scale, radius * scale, areaPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moving || hidden || original == null)
            return false;
        PointF at = toImage(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = -1;
                // When the circles overlap under the finger, the later one wins.
                for (int i = 0; i < areas.length; i++)
                    if (Math.hypot(at.x - areas[i].x, at.y - areas[i].y) <= radius)
                        dragged = i;
                // Returning false when no circle is hit leaves the gesture to other views.
                return dragged >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    areas[dragged].set(at.x, at.y);
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragged = -1;
                return true;
        }
    }
}

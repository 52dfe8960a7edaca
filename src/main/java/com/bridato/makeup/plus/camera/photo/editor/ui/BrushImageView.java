/*
 * Turns touches into brush strokes over the edited picture. A touch down opens an undo step and
 * reports the stroke's start; moves lay dabs along the finger's path; lifting or cancelling
 * reports the end and refreshes the undo and redo buttons. Each dab reads the block of pixels
 * under the brush, asks the subclass's brush for a target colour for each pixel inside the circle,
 * mixes it in with a weight that falls from full at the centre to none at the rim, and writes the
 * block back.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A retouch view painted with a round brush: each stroke is one undo step, and the tool's brush
 * work changes only the pixels under the brush, with a soft edge.
 */
public abstract class BrushImageView extends BeautyImageView {

    /**
     * Radius in view pixels; dab converts it to image pixels with imageScale.
     */
    private float brushRadius;
    private boolean showCircle;
    private float lastX, lastY;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        circlePaint.setColor(Color.WHITE);
        setBrushSize(30);
    }

    /** The brush's size, in dp across. */
    protected void setBrushSize(int size) {
        // Half the size, scaled by density: size 30 at density 3 gives a radius of 45 view pixels.
        brushRadius = size * getResources().getDisplayMetrics().density / 2f;
        invalidate();
    }

    /** Shows the brush's size in the middle of the picture while its slider is dragged. */
    protected void setBrushCircleShown(boolean shown) {
        showCircle = shown;
        invalidate();
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF frame) {
        if (showCircle)
            canvas.drawCircle(frame.centerX(), frame.centerY(), brushRadius, circlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moving || hidden || original == null)
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginStep();
                onStroke(true);
                dab(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = (float) Math.hypot(x - lastX, y - lastY);
                // Dabs are spaced at most a third of the radius apart, and at least one pixel: a
                // radius of 45 and a 50-pixel move give 3 dabs, at one, two and three thirds of
                // the way.
                int steps = Math.max(1, (int) (distance / Math.max(1f, brushRadius / 3f)));
                // The start is copied because each dab overwrites lastX and lastY; after the loop
                // they hold the finger's current point.
                float fromX = lastX, fromY = lastY;
                for (int i = 1; i <= steps; i++)
                    dab(fromX + (x - fromX) * i / steps, fromY + (y - fromY) * i / steps);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onStroke(false);
                if (callback != null)
                    callback.updateUndoRedoButtons();
                break;
            default:
                break;
        }
        return true;
    }

    private void dab(float x, float y) {
        lastX = x;
        lastY = y;
        PointF at = toImage(x, y);
        float radius = brushRadius * imageScale();
        int w = edited.getWidth(), h = edited.getHeight();
        int left = Math.max(0, (int) (at.x - radius)), right = Math.min(w - 1, (int) (at.x + radius));
        int top = Math.max(0, (int) (at.y - radius)), bottom = Math.min(h - 1, (int) (at.y + radius));
        // The brush lies wholly outside the picture.
        if (left > right || top > bottom)
            return;
        int rw = right - left + 1, rh = bottom - top + 1;
        int[] pixels = new int[rw * rh];
        edited.getPixels(pixels, 0, rw, left, top, rw, rh);
        // The brush reads the untouched copy, so pixels changed earlier in this dab do not feed
        // later ones.
        int[] result = pixels.clone();
        for (int py = 0; py < rh; py++) {
            for (int px = 0; px < rw; px++) {
                float d = (float) Math.hypot(left + px - at.x, top + py - at.y) / radius;
                if (d >= 1f)
                    continue;
                // Weight falls with the squared distance: 1 at the centre, 0.75 halfway out, near
                // 0 at the rim.
                float weight = 1f - d * d;
                result[py * rw + px] = mix(pixels[py * rw + px], brush(pixels, rw, rh, px, py, left + px, top + py, radius), weight);
            }
        }
        edited.setPixels(result, 0, rw, left, top, rw, rh);
        invalidate();
    }

    /**
     * The brush's colour for the pixel (x, y) of the region (width rw, height rh) under the brush,
     * which is the picture's pixel (imageX, imageY).
     */
    protected abstract int brush(int[] region, int rw, int rh, int x, int y, int imageX, int imageY, float radius);

    /** A stroke starts (true) or ends (false). */
    protected void onStroke(boolean started) {
    }

    private static int mix(int from, int to, float weight) {
        // Alpha comes from the original pixel; the loop blends only blue, green and red (shifts 0,
        // 8, 16), e.g. 100 towards 200 at weight 0.75 gives 175.
        int result = from & 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            float a = (from >>> shift) & 0xff, b = (to >>> shift) & 0xff;
            result |= (Math.round(a + (b - a) * weight) & 0xff) << shift;
        }
        return result;
    }
}

package com.bridato.makeup.plus.camera.photo.editor.edit.body;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;
import com.bridato.makeup.plus.camera.photo.editor.ui.BeautyImageView;

/**
 * The abs/chest tool's view: an overlay picture laid over the photo, dragged to its place; in
 * STRETCH mode a drag moves it, in RESHAPE mode an upward or downward drag makes it taller or
 * shorter. Its opacity and saturation come from the sliders, and renderBitmap lays it on the full
 * picture at the same place and size.
 */
public class ControllerView extends BeautyImageView {

    public enum Mode {STRETCH, RESHAPE}

    private Mode mode = Mode.STRETCH;
    private Bitmap overlay;
    // the overlay's place on the picture, in the picture's pixels
    private final Matrix placement = new Matrix();
    private int alpha = 255;
    private float saturation = 1f;
    private PointF last;

    public ControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Bitmap bitmap, int[] imageSize, BeautyCallback callback) {
        setPicture(bitmap, imageSize, null, callback);
        post(() -> callback.onDataReady());
    }

    public Mode getMode() {
        return mode;
    }

    public void toggleMode() {
        mode = mode == Mode.STRETCH ? Mode.RESHAPE : Mode.STRETCH;
    }

    /** The overlay picture to lay on, or -1 for none; it starts in the middle, 40% as wide. */
    public void setResource(int drawableRes) {
        overlay = drawableRes == -1 ? null : BitmapFactory.decodeResource(getResources(), drawableRes);
        if (overlay != null) {
            float scale = original.getWidth() * 0.4f / overlay.getWidth();
            placement.setScale(scale, scale);
            placement.postTranslate((original.getWidth() - overlay.getWidth() * scale) / 2f,
                    (original.getHeight() - overlay.getHeight() * scale) / 2f);
        }
        invalidate();
    }

    /** The overlay's opacity, 0..100. */
    public void setAbsAlpha(int percent) {
        alpha = Math.round(255 * Math.max(0, Math.min(100, percent)) / 100f);
        invalidate();
    }

    /** The overlay's saturation: 50 leaves it as it is, 0 greys it, 100 doubles it. */
    public void setAbsSatu(int level) {
        saturation = Math.max(0, level) / 50f;
        invalidate();
    }

    /** The opacity and saturation back to the overlay's own. */
    public void clearAdjust() {
        alpha = 255;
        saturation = 1f;
        invalidate();
    }

    public void setShowOriginal(boolean show) {
        showOriginalBitmap(show);
    }

    /** A new picture: the full picture with the overlay laid on at its place, scaled to it. */
    public Bitmap renderBitmap(Bitmap full) {
        Bitmap result = full.copy(Bitmap.Config.ARGB_8888, true);
        if (overlay != null) {
            Matrix scaled = new Matrix(placement);
            float scale = (float) full.getWidth() / original.getWidth();
            scaled.postScale(scale, scale);
            new Canvas(result).drawBitmap(overlay, scaled, overlayPaint());
        }
        return result;
    }

    private Paint overlayPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        return paint;
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF frame) {
        // while Compare is held the picture shows as it was, without the overlay
        if (overlay == null || showOriginal)
            return;
        Matrix onScreen = new Matrix(placement);
        float scale = frame.width() / original.getWidth();
        onScreen.postScale(scale, scale);
        onScreen.postTranslate(frame.left, frame.top);
        canvas.drawBitmap(overlay, onScreen, overlayPaint());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moving || hidden || overlay == null)
            return false;
        PointF at = toImage(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && last != null) {
            if (mode == Mode.STRETCH) {
                placement.postTranslate(at.x - last.x, at.y - last.y);
            } else {
                RectF box = new RectF(0, 0, overlay.getWidth(), overlay.getHeight());
                placement.mapRect(box);
                float factor = Math.max(0.2f, (box.height() + at.y - last.y) / box.height());
                placement.postScale(1f, factor, box.centerX(), box.top);
            }
            invalidate();
        }
        last = at;
        return true;
    }
}

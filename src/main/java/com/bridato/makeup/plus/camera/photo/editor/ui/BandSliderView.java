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

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

/**
 * A body tool's view that narrows a horizontal band of the picture (hips, waist) by the slider's
 * level; the band is dragged up or down to where it should work, the balance moves its middle.
 */
public abstract class BandSliderView extends BeautyImageView {

    private float bandTop;
    private float bandBottom;
    private int max = 100;
    private int level;
    private float balance;
    private float lastY;
    private final Paint bandPaint = new Paint();

    public BandSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(Color.argb(60, 0x1E, 0xD8, 0xC5));
    }

    public void setData(Bitmap bitmap, int[] imageSize, int max, BeautyCallback callback) {
        setPicture(bitmap, imageSize, null, callback);
        this.max = Math.max(1, max);
        float[] band = defaultBand();
        bandTop = bitmap.getHeight() * band[0];
        bandBottom = bitmap.getHeight() * band[1];
        onReady(callback, max);
    }

    /** The band's top and bottom as shares of the picture's height. */
    protected abstract float[] defaultBand();

    /** Tells the tool the view is ready. */
    protected abstract void onReady(BeautyCallback callback, int max);

    public void setProgress(int level) {
        this.level = level;
        setEdited(FaceWarp.pinchBand(original, bandTop, bandBottom, (float) level / max, balance));
    }

    /** The balance, -100 (left) to 100 (right). */
    public void setBalance(int balance) {
        this.balance = Math.max(-1f, Math.min(1f, balance / 100f));
    }

    /** The band moves only by dragging it here; the tool's own flag changes nothing. */
    public void setAreaMoved(boolean moved) {
    }

    /** The slider is being dragged (true) or let go; every position is rendered either way. */
    public void setProcessingFlag(boolean processing) {
    }

    @Override
    protected void drawOverlay(Canvas canvas, RectF frame) {
        float scale = frame.height() / original.getHeight();
        canvas.drawRect(frame.left, frame.top + bandTop * scale, frame.right, frame.top + bandBottom * scale, bandPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (moving || hidden || original == null)
            return false;
        PointF at = toImage(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = Math.max(-bandTop, Math.min(original.getHeight() - bandBottom, at.y - lastY));
            bandTop = bandTop + dy;
            bandBottom = bandBottom + dy;
            setProgress(level);
        }
        lastY = at.y;
        return true;
    }
}

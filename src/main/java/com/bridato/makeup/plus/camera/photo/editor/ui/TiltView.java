package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The tilt tool's view: the picture straightened (turned by up to 30 degrees) and its vertical and
 * horizontal perspective corrected (one side of the picture narrowed by up to 30 %), each from its
 * own slider value of -100..100, scaled up so that no empty corner shows.
 */
public class TiltView extends BeautyImageView {

    public enum Mode {
        STRAIGHTEN, VERTICAL, HORIZONTAL
    }

    private static final float MAX_ANGLE = 30f;
    private static final float MAX_KEYSTONE = 0.3f;

    private Mode mode = Mode.STRAIGHTEN;
    private final int[] progress = new int[Mode.values().length];

    public TiltView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Bitmap bitmap, int[] imageSize, ProgressBar progressBar, int mode) {
        setPicture(bitmap, imageSize, progressBar, null);
        setMode(mode);
    }

    public void setMode(int mode) {
        this.mode = Mode.values()[mode];
    }

    /** Sets the current mode's value and shows the picture with all three applied. */
    public void setProgress(int value) {
        progress[mode.ordinal()] = value;
        if (original != null)
            setEdited(transform(original));
    }

    public int getStraightenProgress() {
        return progress[Mode.STRAIGHTEN.ordinal()];
    }

    public int getVerticalProgress() {
        return progress[Mode.VERTICAL.ordinal()];
    }

    public int getHorizontalProgress() {
        return progress[Mode.HORIZONTAL.ordinal()];
    }

    private Bitmap transform(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        float vertical = getVerticalProgress() / 100f * MAX_KEYSTONE;
        float horizontal = getHorizontalProgress() / 100f * MAX_KEYSTONE;
        float angle = getStraightenProgress() / 100f * MAX_ANGLE;
        // A positive vertical value narrows the top, a negative one the bottom; horizontal does
        // the same for the left and the right side.
        float top = Math.max(vertical, 0) * w / 2, bottom = Math.max(-vertical, 0) * w / 2;
        float left = Math.max(horizontal, 0) * h / 2, right = Math.max(-horizontal, 0) * h / 2;
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(new float[]{0, 0, w, 0, w, h, 0, h}, 0,
                new float[]{top, left, w - top, right, w - bottom, h - right, bottom, h - left}, 0, 4);
        double radians = Math.toRadians(Math.abs(angle));
        float fill = (float) (Math.cos(radians) + Math.max((float) w / h, (float) h / w) * Math.sin(radians))
                / (1f - Math.max(Math.abs(vertical), Math.abs(horizontal)));
        matrix.postRotate(angle, w / 2f, h / 2f);
        matrix.postScale(fill, fill, w / 2f, h / 2f);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}

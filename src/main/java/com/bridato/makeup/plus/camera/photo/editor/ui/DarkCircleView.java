package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

/**
 * The dark circle tool's view: the brush lightens the skin under it.
 */
public class DarkCircleView extends BrushImageView {

    // how far each pass of the brush moves a colour towards white
    private static final float LIGHTEN = 0.3f;

    public DarkCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Bitmap bitmap, int[] imageSize, ProgressBar progressBar, BeautyCallback callback) {
        setPicture(bitmap, imageSize, progressBar, callback);
        post(() -> callback.setupSeekBar(100, 15));
    }

    /** The brush's size. */
    public void setProgress(int size) {
        setBrushSize(size);
    }

    public void showCircle(boolean show) {
        setBrushCircleShown(show);
    }

    @Override
    protected int brush(int[] region, int rw, int rh, int x, int y, int imageX, int imageY, float radius) {
        int p = region[y * rw + x];
        int result = p & 0xff000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (p >>> shift) & 0xff;
            result |= (c + Math.round((255 - c) * LIGHTEN)) << shift;
        }
        return result;
    }
}

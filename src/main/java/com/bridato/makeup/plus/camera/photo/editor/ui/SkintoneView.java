/*
 * Brush tool view that paints each touched pixel with one of three results: the untouched
 * picture's pixel while erasing, or a lightened or darkened copy of the current pixel. Each of
 * red, green and blue moves toward white by a quarter of its remaining gap, or is scaled to 85 %,
 * and alpha is kept. setData hands the picture to the base class and then posts the slider range
 * setup of 0..100, and setProgress only sets the brush size.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

/**
 * The skin tone tool's view: the brush darkens (tans) or whitens the skin under it; the eraser
 * brings back the picture as given.
 */
public class SkintoneView extends BrushImageView {

    private static final float WHITEN = 0.25f;
    private static final float DARKEN = 0.85f;

    private boolean whitening;
    private boolean erasing;

    public SkintoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Bitmap bitmap, int[] imageSize, ProgressBar progressBar, BeautyCallback callback) {
        setPicture(bitmap, imageSize, progressBar, callback);
        post(() -> callback.setupSeekBar(0, 100));
    }

    /** The brush's size. */
    public void setProgress(int size) {
        setBrushSize(size);
    }

    public void showCircle(boolean show) {
        setBrushCircleShown(show);
    }

    public void setWhiteningMode(boolean whitening) {
        this.whitening = whitening;
    }

    public void setEraserMode(boolean erasing) {
        this.erasing = erasing;
    }

    @Override
    protected int brush(int[] region, int rw, int rh, int x, int y, int imageX, int imageY, float radius) {
        // The eraser reads the given picture at image coordinates, so repeated strokes restore it
        // exactly, not just the current pixel.
        if (erasing)
            return original.getPixel(imageX, imageY);
        int p = region[y * rw + x];
        int result = p & 0xff000000;
        // Shifts 0, 8 and 16 pick blue, green and red. Whitening c=100 gives
        // 100+round(155*0.25)=139, and darkening gives round(100*0.85)=85. Results stay within
        // 0..255, so no channel spills into its neighbour.
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (p >>> shift) & 0xff;
            c = whitening ? c + Math.round((255 - c) * WHITEN) : Math.round(c * DARKEN);
            result |= c << shift;
        }
        return result;
    }
}

/*
 * Gives the brush a target colour per pixel, the mean of a square box of pixels around it inside
 * the brushed region, keeping that pixel's alpha. Stroke starts and ends from the base view are
 * passed on to the listener given to setData.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

/**
 * The blemish tool's view: the brush smooths the skin under it, each pixel taking the average of
 * its neighbourhood, so spots blend into the skin around them.
 */
public class BlurImageView extends BrushImageView {

    public interface OnProcessingListener {
        void onProcessing(boolean isProcessing);
    }

    /**
     * Set by setData and cleared by destory; while it is null, stroke starts and ends go
     * unreported.
     */
    private OnProcessingListener processingListener;

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Bitmap bitmap, int[] imageSize, ProgressBar progressBar, BeautyCallback callback, OnProcessingListener listener) {
        setPicture(bitmap, imageSize, progressBar, callback);
        processingListener = listener;
        post(() -> callback.setupSeekBar(100, 20));
    }

    public void setBubbleSize(int size) {
        setBrushSize(size);
    }

    public void setShowCircle(boolean show) {
        setBrushCircleShown(show);
    }

    @Override
    protected void onStroke(boolean started) {
        if (processingListener != null)
            processingListener.onProcessing(started);
    }

    @Override
    protected int brush(int[] region, int rw, int rh, int x, int y, int imageX, int imageY, float radius) {
        // Box half-width in image pixels, a third of the brush radius but at least 2: a radius of
        // 30 gives k = 10, a box of up to 21 by 21 pixels.
        int k = Math.max(2, (int) (radius / 3f));
        long r = 0, g = 0, b = 0;
        int n = 0;
        // The box is clipped to the region, so near its edges fewer pixels are averaged; n is
        // never 0 because (x, y) itself lies in the region.
        for (int yy = Math.max(0, y - k); yy <= Math.min(rh - 1, y + k); yy++) {
            for (int xx = Math.max(0, x - k); xx <= Math.min(rw - 1, x + k); xx++) {
                int p = region[yy * rw + xx];
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                n++;
            }
        }
        return (region[y * rw + x] & 0xff000000) | ((int) (r / n) << 16) | ((int) (g / n) << 8) | (int) (b / n);
    }

    @Override
    public void destory() {
        // The listener is dropped first, so nothing is reported to it during or after the base
        // view's teardown.
        processingListener = null;
        super.destory();
    }
}

/*
 * The brush gives each pixel it touches the colour at the middle of its mosaic block. setData
 * hands the picture to the base view, keeps the processing listener and posts the seek bar setup.
 * onStroke relays each stroke's start and end to that listener.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

/**
 * The mosaic tool's view: the brush pixelates the picture under it, each block of the grid taking
 * the colour of its middle pixel.
 */
public class MosaicImageView extends BrushImageView {

    private BlurImageView.OnProcessingListener processingListener;

    public MosaicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Bitmap bitmap, int[] imageSize, ProgressBar progressBar, BeautyCallback callback, BlurImageView.OnProcessingListener listener) {
        setPicture(bitmap, imageSize, progressBar, callback);
        processingListener = listener;
        post(() -> callback.initSeekBar(0, 0));
    }

    public void setBubbleSize(int size) {
        setBrushSize(size);
    }

    public void showCircle(boolean show) {
        setBrushCircleShown(show);
    }

    @Override
    protected void onStroke(boolean started) {
        if (processingListener != null)
            processingListener.onProcessing(!started);
    }

    @Override
    protected int brush(int[] region, int rw, int rh, int x, int y, int imageX, int imageY, float radius) {
        // A third of the brush radius, but at least 4: radius 30 gives 10, radius 9 gives 4.
        int block = Math.max(4, (int) (radius / 3f));
        // The grid is laid out in image coordinates so the blocks line up across strokes, then
        // moved back into the region. Example: block 10, imageX 47, x 7 gives a block centre at
        // image x 45, which is 5 in the region.
        int cx = (imageX / block) * block + block / 2 - (imageX - x);
        int cy = (imageY / block) * block + block / 2 - (imageY - y);
        // A block centre can fall outside the region near its edges, so it is clamped to the
        // nearest pixel inside.
        cx = Math.max(0, Math.min(rw - 1, cx));
        cy = Math.max(0, Math.min(rh - 1, cy));
        return region[cy * rw + cx];
    }
}

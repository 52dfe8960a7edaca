// Stand-in for the render/camera engine (not available here): reads back what a renderer drew, at
// the given size. Without GL it takes the renderer's bitmap and scales it to that size.
package com.elvaren.android.engine.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.elvaren.android.engine.view.ImageRenderer;

public class PictureTaker {

    private final int width;
    private final int height;
    private ImageRenderer renderer;

    public PictureTaker(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(ImageRenderer renderer) {
        this.renderer = renderer;
    }

    public boolean isReady() {
        return renderer != null;
    }

    public Bitmap capture() {
        Bitmap rendered = renderer.render();
        if (rendered == null)
            return null;
        if (rendered.getWidth() == width && rendered.getHeight() == height)
            return rendered;
        return Bitmap.createScaledBitmap(rendered, width, height, true);
    }

    /** Draws into the target when it is mutable and of this size; else returns a new bitmap. */
    public Bitmap captureInto(Bitmap target) {
        Bitmap taken = capture();
        if (taken == null || target.isRecycled() || !target.isMutable()
                || target.getWidth() != width || target.getHeight() != height)
            return taken;
        target.eraseColor(0);
        new Canvas(target).drawBitmap(taken, 0, 0, null);
        return target;
    }

    public void release() {
        renderer = null;
    }
}

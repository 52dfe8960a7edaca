// Stand-in for the render/camera engine (not available here): renders a bitmap through a filter,
// turned and flipped. Without GL it keeps a copy of the bitmap and the turn, and draws them with a
// Matrix.
package com.elvaren.android.engine.view;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.filter.ShaderFilter;

public class ImageRenderer {

    private final ShaderFilter filter;
    private Bitmap image;
    private RenderMode mode = RenderMode.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public ImageRenderer(ShaderFilter filter) {
        this.filter = filter;
    }

    public void setRotation(RenderMode mode, boolean flipHorizontal, boolean flipVertical) {
        this.mode = mode;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    /** Keeps a copy: the caller may recycle the bitmap before rendering. */
    public void setImageBitmap(Bitmap bitmap, boolean recycle) {
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle)
            bitmap.recycle();
    }

    /** The image turned and flipped as set, as read back from GL; null before an image is set. */
    public Bitmap render() {
        if (image == null)
            return null;
        Matrix matrix = new Matrix();
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        switch (mode) {
            case ROTATION_90:
                matrix.postRotate(90);
                break;
            case ROTATION_180:
                matrix.postRotate(180);
                break;
            case ROTATION_270:
                matrix.postRotate(270);
                break;
            default:
                break;
        }
        // read back as a GL framebuffer holds it: bottom row first
        matrix.postScale(1, -1);
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    public void release() {
        if (image != null)
            image.recycle();
        image = null;
    }
}

// Stand-in for the PhotoView library (not served here): makes an image view zoomable. The picture
// is fitted as the scale type says; a pinch zooms it (1x to 3x) around the fingers, a drag moves a
// zoomed picture, a double tap switches between 1x and 2x, and a single tap is reported with the
// point in the picture as fractions of its width and height.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }

    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private OnPhotoTapListener tapListener;

    /**
     * Unlike the library, which refits on each layout change of the view, this fits only on
     * update() or setScaleType(); before that the picture shows at its intrinsic size from the top
     * left corner.
     */
    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float target = Math.max(1f, Math.min(MAX_SCALE, getScale() * detector.getScaleFactor()));
                        float factor = target / getScale();
                        zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        GestureDetector gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    RectF rect = getDisplayRect();
                    // The library reports only taps that land inside the picture; here a tap
                    // beside it is reported too, with fractions below 0 or above 1.
                    if (rect != null && rect.width() > 0 && rect.height() > 0)
                        tapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The library's double tap steps from the minimum to a medium and then the maximum
                // scale; here it only switches between 1x and 2x.
                if (getScale() > 1.01f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() <= 1.01f)
                    return false;
                zoomMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
        imageView.setOnTouchListener((v, event) -> {
            boolean handled = scaleDetector.onTouchEvent(event);
            handled |= gestureDetector.onTouchEvent(event);
            // a zoomed picture keeps the drag for itself instead of the pager
            if (getScale() > 1.01f && v.getParent() != null)
                v.getParent().requestDisallowInterceptTouchEvent(true);
            return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.tapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != ImageView.ScaleType.MATRIX)
            this.scaleType = scaleType;
        update();
    }

    /** Fits the picture again (after a new drawable or size) and drops the zoom. */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        zoomMatrix.reset();
        if (drawable != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            Matrix.ScaleToFit fit = scaleType == ImageView.ScaleType.FIT_START ? Matrix.ScaleToFit.START
                    : scaleType == ImageView.ScaleType.FIT_END ? Matrix.ScaleToFit.END
                    : scaleType == ImageView.ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER;
            baseMatrix.setRectToRect(src, dst, fit);
        }
        apply();
    }

    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null)
            return null;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageView.getImageMatrix().mapRect(rect);
        return rect;
    }

    private void apply() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        imageView.setImageMatrix(matrix);
    }
}

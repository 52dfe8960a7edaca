/*
 * Fits the bitmap into the view and keeps the crop window, in view pixels, in the static Edge
 * constants, so every instance shares one window. layoutImage and the ratio setters reset the
 * window through initCropWindow. A touch down picks a handle and the finger's offset from it; each
 * move passes the offset point to the handle's update with the ratio, the image bounds and the
 * snap distance. getCroppedImage maps the window back to the source's pixels. Drawing dims the
 * picture outside the window and adds a border and, depending on the guidelines mode, lines at the
 * thirds.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridato.makeup.plus.camera.photo.editor.util.Edge;
import com.bridato.makeup.plus.camera.photo.editor.util.HandleHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the picture with a crop window over it. The window's corners, sides and middle can be
 * dragged; with a fixed aspect ratio it keeps its shape. Guidelines 3 makes the crop a circle.
 */
public class CropImageView extends View {

    /**
     * OFF draws the border only, ON_TOUCH adds the thirds lines while a handle is held, ON always
     * adds them, and CIRCLE uses an oval window and an oval crop.
     */
    public static final int GUIDELINES_OFF = 0;
    public static final int GUIDELINES_ON_TOUCH = 1;
    public static final int GUIDELINES_ON = 2;
    public static final int GUIDELINES_CIRCLE = 3;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint();
    private final Rect imageRect = new Rect();
    /**
     * Touch tolerance around the window's edges, 24 dp in pixels.
     */
    private final float handleRadius;
    /**
     * Passed to the handle's update on every move; 3 dp in pixels.
     */
    private final float snapRadius;

    private Bitmap bitmap;
    private int guidelines = GUIDELINES_ON;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * The handle being dragged, null between gestures; onDraw also reads it for
     * GUIDELINES_ON_TOUCH.
     */
    private HandleHelper pressedHandle;
    /**
     * Added to each move's position, so the held edge or centre keeps the same distance from the
     * finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 24 * density;
        snapRadius = 3 * density;
        dimPaint.setColor(0xB0000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0x80FFFFFF);
        guidePaint.setStrokeWidth(density);
    }

    /**
     * Lays out the new picture and resets the window over it, if the view already has a size.
     */
    public void setImageBitmap(Bitmap bitmap, boolean keepWindow, boolean animate) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setFixedAspectRatio(boolean fixedAspectRatio) {
        this.fixedAspectRatio = fixedAspectRatio;
        // The window is reset either way: turning the ratio off returns it to the whole picture.
        initCropWindow();
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // Non-positive values are ignored, which also keeps getAspectRatio from dividing by zero.
        if (aspectRatioX <= 0 || aspectRatioY <= 0)
            return;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        // With a free ratio the new values are only stored, for when the ratio is fixed.
        if (fixedAspectRatio) {
            initCropWindow();
            invalidate();
        }
    }

    private float getAspectRatio() {
        return (float) aspectRatioX / aspectRatioY;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture into the view and starts the window over all of it (or its ratio). */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        // Fit-centre scale: a 4000 by 3000 bitmap in a 1080 by 1500 view scales by 0.27 to 1080 by
        // 810, placed at top 345.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale), h = Math.round(bitmap.getHeight() * scale);
        int left = (getWidth() - w) / 2, top = (getHeight() - h) / 2;
        imageRect.set(left, top, left + w, top + h);
        initCropWindow();
    }

    private void initCropWindow() {
        if (imageRect.isEmpty())
            return;
        float left = imageRect.left, top = imageRect.top, right = imageRect.right, bottom = imageRect.bottom;
        if (fixedAspectRatio) {
            float ratio = getAspectRatio();
            // Picture wider than the ratio: the window gets full height, with its width cut and
            // centred. For 1080 by 810 and ratio 1, the window is 810 wide from left 135.
            if (imageRect.width() / (float) imageRect.height() > ratio) {
                float w = imageRect.height() * ratio;
                left = imageRect.exactCenterX() - w / 2;
                right = left + w;
            } else {
                // Otherwise the window gets full width and a centred height of width over ratio.
                float h = imageRect.width() / ratio;
                top = imageRect.exactCenterY() - h / 2;
                bottom = top + h;
            }
        }
        Edge.LEFT.setCoordinate(left);
        Edge.TOP.setCoordinate(top);
        Edge.RIGHT.setCoordinate(right);
        Edge.BOTTOM.setCoordinate(bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || imageRect.isEmpty())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedHandle = pickHandle(event.getX(), event.getY());
                if (pressedHandle == null)
                    return false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedHandle == null)
                    return false;
                pressedHandle.update(event.getX() + touchOffsetX, event.getY() + touchOffsetY,
                        fixedAspectRatio, getAspectRatio(), imageRect, snapRadius);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the drag; the redraw hides touch-only guidelines.
                pressedHandle = null;
                invalidate();
                return true;
        }
        return false;
    }

    /** The handle under the finger: a corner, then a side, then the middle; none outside the window. */
    private HandleHelper pickHandle(float x, float y) {
        float left = Edge.LEFT.getCoordinate(), top = Edge.TOP.getCoordinate();
        float right = Edge.RIGHT.getCoordinate(), bottom = Edge.BOTTOM.getCoordinate();
        boolean nearLeft = Math.abs(x - left) < handleRadius, nearRight = Math.abs(x - right) < handleRadius;
        boolean nearTop = Math.abs(y - top) < handleRadius, nearBottom = Math.abs(y - bottom) < handleRadius;
        // Side handles need the finger within the window's span along that side, widened by the
        // tolerance.
        boolean inX = x > left - handleRadius && x < right + handleRadius;
        boolean inY = y > top - handleRadius && y < bottom + handleRadius;
        HandleHelper.Handle handle = null;
        // Corners are checked before sides, left before right and top before bottom, so on a
        // window narrower than twice the tolerance a touch near both edges takes the left or top
        // one.
        if (nearLeft && nearTop) handle = HandleHelper.Handle.TOP_LEFT;
        else if (nearRight && nearTop) handle = HandleHelper.Handle.TOP_RIGHT;
        else if (nearLeft && nearBottom) handle = HandleHelper.Handle.BOTTOM_LEFT;
        else if (nearRight && nearBottom) handle = HandleHelper.Handle.BOTTOM_RIGHT;
        else if (nearLeft && inY) handle = HandleHelper.Handle.LEFT;
        else if (nearRight && inY) handle = HandleHelper.Handle.RIGHT;
        else if (nearTop && inX) handle = HandleHelper.Handle.TOP;
        else if (nearBottom && inX) handle = HandleHelper.Handle.BOTTOM;
        else if (x > left && x < right && y > top && y < bottom) handle = HandleHelper.Handle.CENTER;
        if (handle == null)
            return null;
        // The finger's distance from what it holds is kept while dragging, so the window does not jump.
        switch (handle) {
            case CENTER:
                touchOffsetX = (left + right) / 2 - x;
                touchOffsetY = (top + bottom) / 2 - y;
                break;
            default:
                // A side handle keeps the finger's distance only across its own edge: for LEFT the
                // x offset is left minus x and the y offset is 0. Corner names hold both words, so
                // a corner keeps both offsets.
                touchOffsetX = (handle.name().contains("LEFT") ? left : handle.name().contains("RIGHT") ? right : x) - x;
                touchOffsetY = (handle.name().contains("TOP") ? top : handle.name().contains("BOTTOM") ? bottom : y) - y;
                break;
        }
        return HandleHelper.of(handle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || imageRect.isEmpty())
            return;
        // The whole bitmap is scaled into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, null);
        RectF window = new RectF(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate());
        // The window is added in the opposite direction to the picture's rectangle, so under the
        // default non-zero winding fill it is a hole and only the area outside it is dimmed.
        Path outside = new Path();
        outside.addRect(new RectF(imageRect), Path.Direction.CW);
        if (guidelines == GUIDELINES_CIRCLE)
            outside.addOval(window, Path.Direction.CCW);
        else
            outside.addRect(window, Path.Direction.CCW);
        canvas.drawPath(outside, dimPaint);
        if (guidelines == GUIDELINES_CIRCLE) {
            canvas.drawOval(window, borderPaint);
        } else {
            canvas.drawRect(window, borderPaint);
            if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && pressedHandle != null)) {
                // Lines at one and two thirds of the window, each way.
                for (int i = 1; i < 3; i++) {
                    float gx = window.left + window.width() * i / 3, gy = window.top + window.height() * i / 3;
                    canvas.drawLine(gx, window.top, gx, window.bottom, guidePaint);
                    canvas.drawLine(window.left, gy, window.right, gy, guidePaint);
                }
            }
        }
    }

    /**
     * The part of source under the crop window, in source's pixels, made in the background and
     * handed over on the main thread; a circle crop is clear outside the circle. Null before the
     * view has laid out its picture.
     */
    public Single<Bitmap> getCroppedImage(Bitmap source) {
        if (source == null || source.isRecycled() || imageRect.isEmpty())
            return null;
        // View to source pixels, from the widths: a 4000-pixel source in a 1080-pixel imageRect
        // gives about 3.7, so a window left of 135 over an imageRect left of 0 becomes x 500.
        float scale = (float) source.getWidth() / imageRect.width();
        final int x = clamp(Math.round((Edge.LEFT.getCoordinate() - imageRect.left) * scale), 0, source.getWidth() - 1);
        final int y = clamp(Math.round((Edge.TOP.getCoordinate() - imageRect.top) * scale), 0, source.getHeight() - 1);
        // Clamped so the rectangle stays inside the source and is at least 1 by 1.
        final int w = clamp(Math.round(Edge.getWidth() * scale), 1, source.getWidth() - x);
        final int h = clamp(Math.round(Edge.getHeight() * scale), 1, source.getHeight() - y);
        // Everything the background work needs is taken now, on the calling thread, so later
        // window moves do not change this crop.
        final boolean circle = guidelines == GUIDELINES_CIRCLE;
        // Nothing is cut until the Single is subscribed; the work then runs on the io scheduler
        // and the result arrives on the main thread.
        return Single.fromCallable(() -> {
            Bitmap cropped = Bitmap.createBitmap(source, x, y, w, h);
            if (!circle)
                return cropped;
            // A new ARGB_8888 bitmap keeps alpha, and only the oval filled by the cropped pixels'
            // shader is painted on it.
            Bitmap round = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(new Matrix());
            paint.setShader(shader);
            new Canvas(round).drawOval(new RectF(0, 0, w, h), paint);
            return round;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}

/*
 * The items list holds the stickers in drawing order, and selected points to one of them or is
 * null. A touch down picks the mode, from a handle of the selected sticker or a hit test, and
 * moves then apply it until any finger lifts. select and clearSelection are where the listener
 * hears of open and close. Sizes come from setViewSize when given, otherwise from the laid-out
 * view. drawStickers then maps these view coordinates onto an output canvas.
 */
package com.elvaren.android.sticker.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The canvas the stickers are placed on, over the picture. Each sticker keeps its bitmap, its
 * transform and its opacity. While the view is expanded the stickers can be edited: a tap selects
 * the top sticker under the finger, one finger drags it, two fingers pinch and turn it, the handle
 * at its lower right corner scales and turns it, and the handle at its upper left corner deletes it.
 * A collapsed view only shows the stickers. The selection frame and handles are drawn on screen
 * only, never by drawStickers.
 */
public class PhotoSortView extends View {

    /**
     * The matrix maps bitmap pixels to view coordinates; alpha is the paint opacity, 0..255.
     */
    private static class Item {
        final Bitmap bitmap;
        final Matrix matrix = new Matrix();
        int alpha = 255;

        Item(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /**
         * Corners in the order top-left, top-right, bottom-right, bottom-left of the bitmap after
         * the transform, so c[0..1] is the delete handle and c[4..5] the scale handle even when
         * turned.
         */
        float[] corners() {
            float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
            matrix.mapPoints(points);
            return points;
        }

        PointF center() {
            float[] c = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            matrix.mapPoints(c);
            return new PointF(c[0], c[1]);
        }

        /**
         * The touch is mapped back into bitmap space, so a turned or scaled sticker is tested
         * against its own rectangle; a matrix that cannot be inverted counts as a miss.
         */
        boolean contains(float x, float y) {
            Matrix inverse = new Matrix();
            if (!matrix.invert(inverse))
                return false;
            float[] p = {x, y};
            inverse.mapPoints(p);
            return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
        }
    }

    /**
     * DRAG follows one finger, PINCH two, HANDLE the lower right handle; NONE ignores moves.
     */
    private enum Mode {NONE, DRAG, PINCH, HANDLE}

    /**
     * Later items draw on top, so the hit test walks the list backwards.
     */
    private final ArrayList<Item> items = new ArrayList<>();
    private Item selected;
    private boolean expanded = true;
    /**
     * When positive, these replace the view's measured size in width() and height().
     */
    private int viewWidth;
    private int viewHeight;
    private OnPhotoSortListener listener;

    private final Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;

    private Mode mode = Mode.NONE;
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;

    public PhotoSortView(Activity activity) {
        super(activity);
        // Handles are 12 dp in radius and are hit within 1.5 times that, e.g. at density 2, 24 px
        // drawn and 36 px to touch.
        handleRadius = 12 * activity.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * activity.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.rgb(0xE5, 0x48, 0x4D));
        handlePaint.setColor(Color.rgb(0x1E, 0xD8, 0xC5));
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setOnPhotoSortListener(OnPhotoSortListener listener) {
        this.listener = listener;
    }

    public void expand() {
        expanded = true;
        invalidate();
    }

    public void collapse() {
        expanded = false;
        invalidate();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Places the sticker in the middle of the part of the canvas that is shown (the canvas may be
     * larger than its container, which shows the picture), a third of its width wide, and selects it.
     */
    public void addSticker(Bitmap bitmap) {
        if (bitmap == null)
            return;
        Item item = new Item(bitmap);
        float width = width();
        // Example: width 1080 and a 400×200 bitmap give 1080 / 3 / 400 = 0.9, a 360×180 sticker.
        float scale = width / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Rect shown = new Rect();
        // getLocalVisibleRect returns false when no part of the view is shown; the whole canvas is
        // used then.
        if (!getLocalVisibleRect(shown))
            shown.set(0, 0, (int) width, (int) height());
        item.matrix.setScale(scale, scale);
        // Scale comes first so the translation is in view pixels: a shown centre (540, 960) with a
        // 360×180 sticker gives an offset of (360, 870).
        item.matrix.postTranslate(shown.exactCenterX() - bitmap.getWidth() * scale / 2f, shown.exactCenterY() - bitmap.getHeight() * scale / 2f);
        items.add(item);
        expanded = true;
        select(item);
    }

    public boolean hasStickers() {
        return !items.isEmpty();
    }

    public int getStickerCount() {
        return items.size();
    }

    /** The opacity (0..255) of the selected sticker. */
    public void setAlphaImage(int alpha) {
        if (selected != null) {
            selected.alpha = alpha;
            invalidate();
        }
    }

    public int getCurAlpha() {
        // With no selection the full opacity, 255, is reported.
        return selected == null ? 255 : selected.alpha;
    }

    public boolean hasSelection() {
        return selected != null;
    }

    public void clearSelection() {
        if (selected != null) {
            selected = null;
            invalidate();
            if (listener != null)
                listener.onClose();
        }
    }

    /** Removes every sticker. */
    public void reset() {
        // The listener is not told and the expanded state is kept.
        items.clear();
        selected = null;
        invalidate();
    }

    /** Leaves editing: the selection is dropped and the stickers only show. */
    public void hide() {
        selected = null;
        collapse();
    }

    public void refreshStickers() {
        invalidate();
    }

    /** The panel is closing: the selection frame goes without telling the listener. */
    public void onPanelClosing() {
        selected = null;
        invalidate();
    }

    /** Draws the stickers onto the canvas, scaled from this view's width to the canvas's. */
    public void drawStickers(Canvas canvas) {
        // One factor from the widths alone is used for both axes, e.g. 3240 / 1080 = 3; save and
        // restore leave the caller's canvas as it was.
        float scale = canvas.getWidth() / width();
        canvas.save();
        canvas.scale(scale, scale);
        for (Item item : items) {
            stickerPaint.setAlpha(item.alpha);
            canvas.drawBitmap(item.bitmap, item.matrix, stickerPaint);
        }
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Item item : items) {
            stickerPaint.setAlpha(item.alpha);
            canvas.drawBitmap(item.bitmap, item.matrix, stickerPaint);
        }
        if (expanded && selected != null) {
            float[] c = selected.corners();
            // Each corner is joined to the next, and % 8 wraps the last back to the first to close
            // the frame.
            for (int i = 0; i < 8; i += 2)
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while collapsed lets the touches pass to the views beneath.
        if (!expanded)
            return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch needs a selection; its start distance and angle come from the first two
                // pointers and it replaces a drag.
                if (selected != null && event.getPointerCount() >= 2) {
                    mode = Mode.PINCH;
                    startDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            // Lifting any finger ends the gesture; the finger that stays does not drag again until
            // a new touch down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = Mode.NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Handles are checked before the hit test, so a handle outside the sticker's edge still works
     * and wins over a sticker under it.
     */
    private boolean onDown(float x, float y) {
        lastX = x;
        lastY = y;
        if (selected != null) {
            float[] c = selected.corners();
            if (distance(x, y, c[0], c[1]) <= handleRadius * 1.5f) {
                // Removed before clearSelection, so the listener's onClose sees the list without
                // it.
                items.remove(selected);
                clearSelection();
                return true;
            }
            if (distance(x, y, c[4], c[5]) <= handleRadius * 1.5f) {
                PointF center = selected.center();
                mode = Mode.HANDLE;
                // The start distance and angle are taken from the sticker's centre to the finger.
                startDistance = distance(center.x, center.y, x, y);
                startAngle = angle(center.x, center.y, x, y);
                return true;
            }
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).contains(x, y)) {
                // select notifies onOpen only for a different sticker; the chosen one keeps its
                // place in the drawing order.
                select(items.get(i));
                mode = Mode.DRAG;
                return true;
            }
        }
        // A tap on empty space drops a selection (onClose); with nothing selected it sends
        // onToggle.
        if (selected != null) {
            clearSelection();
        } else if (listener != null) {
            listener.onToggle();
        }
        return true;
    }

    private void onMove(MotionEvent event) {
        if (selected == null)
            return;
        if (mode == Mode.DRAG) {
            // Moves by the finger's change since the last event, in view coordinates.
            selected.matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            lastX = event.getX();
            lastY = event.getY();
        } else if (mode == Mode.PINCH && event.getPointerCount() >= 2) {
            float d = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            float a = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            // The pivot is the midpoint between the two fingers.
            float midX = (event.getX(0) + event.getX(1)) / 2f;
            float midY = (event.getY(0) + event.getY(1)) / 2f;
            transform(d, a, midX, midY);
        } else if (mode == Mode.HANDLE) {
            // Scaling and turning about the centre leave it in place, so reading it again each
            // move gives the same pivot.
            PointF center = selected.center();
            transform(distance(center.x, center.y, event.getX(), event.getY()),
                    angle(center.x, center.y, event.getX(), event.getY()), center.x, center.y);
        }
        invalidate();
    }

    /** Scales by the change of distance and turns by the change of angle, about the pivot. */
    private void transform(float distance, float angle, float pivotX, float pivotY) {
        // Zero distances are skipped, which keeps the scale from being zero or infinite. Example:
        // start 100 and now 120 scale by 1.2; angle 30 after 20 turns by 10°.
        if (startDistance > 0 && distance > 0) {
            float scale = distance / startDistance;
            selected.matrix.postScale(scale, scale, pivotX, pivotY);
        }
        selected.matrix.postRotate(angle - startAngle, pivotX, pivotY);
        // The baseline moves to this event, so each move applies only the change since the
        // previous one.
        startDistance = distance;
        startAngle = angle;
    }

    private void select(Item item) {
        boolean changed = selected != item;
        selected = item;
        invalidate();
        if (changed && listener != null)
            listener.onOpen();
    }

    private float width() {
        // At least 1, so drawStickers and addSticker never divide by zero before layout.
        return viewWidth > 0 ? viewWidth : Math.max(1, getWidth());
    }

    private float height() {
        return viewHeight > 0 ? viewHeight : Math.max(1, getHeight());
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // atan2 gives -180..180 degrees; crossing that boundary gives a step near 360, which turns
        // the sticker to the same place as the small step.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}

package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FaceBeautyParams;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FaceDetectorWrapper;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import java.util.ArrayDeque;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The shared part of the retouch tools' views: the picture as given and the picture as edited (at
 * the given picture's size), drawn fitted into the view at the tool's image size; the original
 * shown while held; undo and redo of whole steps; and the edited picture handed back at full size.
 */
public abstract class BeautyImageView extends View {

    private static final int MAX_UNDO = 10;

    protected Bitmap original;
    protected Bitmap edited;
    protected BeautyCallback callback;
    protected ProgressBar progressBar;
    protected boolean moving;
    protected boolean hidden;
    protected boolean showOriginal;
    private int[] imageSize;
    private final ArrayDeque<Bitmap> undoSteps = new ArrayDeque<>();
    private final ArrayDeque<Bitmap> redoSteps = new ArrayDeque<>();

    public BeautyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The tools pass their activity; the view works with its own context. */
    public void setActivity(Activity activity) {
    }

    protected void setPicture(Bitmap bitmap, int[] imageSize, ProgressBar progressBar, BeautyCallback callback) {
        this.original = bitmap;
        this.edited = FaceWarp.copy(bitmap);
        this.imageSize = imageSize;
        this.progressBar = progressBar;
        this.callback = callback;
        undoSteps.clear();
        redoSteps.clear();
        invalidate();
    }

    /** The first face of the picture as given, or null when it shows none. */
    protected FaceBeautyParams detectFace() {
        FaceDetectorWrapper detector = new FaceDetectorWrapper(new FaceDetector.Builder(getContext())
                .setLandmarkType(FaceDetector.ALL_LANDMARKS).build());
        SparseArray<Face> faces = detector.detect(new Frame.Builder().setBitmap(original).build());
        detector.release();
        return faces.size() == 0 ? null : new FaceBeautyParams(faces.valueAt(0), original, null);
    }

    /** Where the edited picture is drawn in the view: fitted to the image size, centred. */
    protected RectF frame() {
        float boxW = imageSize != null && imageSize[0] > 0 ? Math.min(imageSize[0], getWidth() > 0 ? getWidth() : imageSize[0]) : getWidth();
        float boxH = imageSize != null && imageSize[1] > 0 ? Math.min(imageSize[1], getHeight() > 0 ? getHeight() : imageSize[1]) : getHeight();
        Bitmap shown = edited != null ? edited : original;
        float scale = Math.min(boxW / shown.getWidth(), boxH / shown.getHeight());
        float w = shown.getWidth() * scale, h = shown.getHeight() * scale;
        float left = ((getWidth() > 0 ? getWidth() : boxW) - w) / 2f;
        float top = ((getHeight() > 0 ? getHeight() : boxH) - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** The picture's pixel under a point of the view. */
    protected PointF toImage(float x, float y) {
        RectF f = frame();
        float scale = original.getWidth() / f.width();
        return new PointF((x - f.left) * scale, (y - f.top) * scale);
    }

    /** How many picture pixels one view pixel covers. */
    protected float imageScale() {
        return original.getWidth() / frame().width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (original == null)
            return;
        Bitmap shown = showOriginal ? original : edited;
        if (shown == null || shown.isRecycled())
            return;
        RectF f = frame();
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, shown.getWidth(), shown.getHeight()), f, Matrix.ScaleToFit.FILL);
        canvas.drawBitmap(shown, matrix, null);
        if (!hidden)
            drawOverlay(canvas, f);
    }

    /** The tool's own marks over the picture (brush circle); none by default. */
    protected void drawOverlay(Canvas canvas, RectF frame) {
    }

    public void showOriginalBitmap(boolean show) {
        showOriginal = show;
        invalidate();
    }

    /** In move mode the picture is only looked at: touches do not edit it. */
    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    /** Hides the tool's marks while the panel moves away. */
    public void setHideStatus(boolean hidden) {
        this.hidden = hidden;
        invalidate();
    }

    /** Keeps the edited picture as it is now, so that undo can come back to it. */
    protected void beginStep() {
        undoSteps.push(FaceWarp.copy(edited));
        while (undoSteps.size() > MAX_UNDO)
            undoSteps.removeLast().recycle();
        for (Bitmap step : redoSteps)
            step.recycle();
        redoSteps.clear();
    }

    /** Replaces the edited picture by the result of a step. */
    protected void setEdited(Bitmap bitmap) {
        if (edited != null && edited != bitmap && !edited.isRecycled())
            edited.recycle();
        edited = bitmap;
        invalidate();
    }

    public boolean isUndo() {
        return !undoSteps.isEmpty();
    }

    public boolean isRedo() {
        return !redoSteps.isEmpty();
    }

    public void undo() {
        if (undoSteps.isEmpty())
            return;
        redoSteps.push(edited);
        edited = undoSteps.pop();
        invalidate();
    }

    public void redo() {
        if (redoSteps.isEmpty())
            return;
        undoSteps.push(edited);
        edited = redoSteps.pop();
        invalidate();
    }

    /** Back to the picture as given, with no steps to undo. */
    public void reset() {
        for (Bitmap step : undoSteps)
            step.recycle();
        for (Bitmap step : redoSteps)
            step.recycle();
        undoSteps.clear();
        redoSteps.clear();
        setEdited(FaceWarp.copy(original));
    }

    /** The edited picture as a new bitmap of the full picture's size. */
    public Single<Bitmap> saveBitmap(Bitmap full) {
        if (edited == null || edited.isRecycled())
            return null;
        Bitmap current = edited;
        int width = full != null ? full.getWidth() : current.getWidth();
        int height = full != null ? full.getHeight() : current.getHeight();
        return Single.fromCallable(() -> width == current.getWidth() && height == current.getHeight()
                ? FaceWarp.copy(current) : Bitmap.createScaledBitmap(current, width, height, true))
                .subscribeOn(Schedulers.computation());
    }

    public void destory() {
        callback = null;
        progressBar = null;
    }
}

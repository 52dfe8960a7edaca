package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FaceBeautyParams;

/**
 * The face lift tool's view. AUTO slims the jaw of the detected face by the slider's level (the
 * balance favouring one side); MANUAL (liquify) pushes the pixels along each drag, the slider
 * setting the brush's size, each drag one undo step.
 */
public class FaceLiftView extends BeautyImageView {

    public enum TOGGLE {AUTO, MANUAL}

    private FaceBeautyParams face;
    private TOGGLE mode = TOGGLE.AUTO;
    // the picture the automatic slimming starts from: as it was when AUTO was chosen
    private Bitmap autoBase;
    private int max = 100;
    private float balance;
    private float brushRadius;
    private float lastX, lastY;

    public FaceLiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Bitmap bitmap, int[] imageSize, int max, ProgressBar progressBar, boolean liquify, BeautyCallback callback) {
        setPicture(bitmap, imageSize, progressBar, callback);
        this.max = Math.max(1, max);
        face = detectFace();
        setImageSelectStatus(liquify ? TOGGLE.MANUAL : TOGGLE.AUTO, true);
        brushRadius = 30 * getResources().getDisplayMetrics().density;
        post(() -> {
            if (liquify)
                callback.applyDefaultLayout();
            callback.initSeekBars(0, max);
        });
    }

    public void setImageSelectStatus(TOGGLE mode, boolean skipAnimation) {
        this.mode = mode;
        if (mode == TOGGLE.AUTO)
            autoBase = FaceWarp.copy(edited);
    }

    /** Whether the view is in MANUAL (liquify) mode. */
    public boolean getStatus() {
        return mode == TOGGLE.MANUAL;
    }

    /** AUTO: the slimming level; MANUAL: the brush's size in dp. */
    public void setProgress(int level) {
        if (mode == TOGGLE.MANUAL) {
            brushRadius = Math.max(5, level) * getResources().getDisplayMetrics().density;
        } else if (face != null && autoBase != null) {
            setEdited(FaceWarp.slimFace(autoBase, face, (float) level / max, balance));
        }
    }

    /** The balance, -100 (left) to 100 (right). */
    public void setBalance(int balance) {
        this.balance = Math.max(-1f, Math.min(1f, balance / 100f));
    }

    /** The slider is being dragged (true) or let go; every position is rendered either way. */
    public void setProcessingFlag(boolean processing) {
    }

    @Override
    public void reset() {
        super.reset();
        autoBase = FaceWarp.copy(edited);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != TOGGLE.MANUAL || moving || hidden || original == null)
            return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                beginStep();
                break;
            case MotionEvent.ACTION_MOVE:
                PointF from = toImage(lastX, lastY);
                PointF to = toImage(x, y);
                setEdited(FaceWarp.push(edited, from.x, from.y, to.x, to.y, brushRadius * imageScale()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (callback != null)
                    callback.updateUndoRedoButtons();
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}

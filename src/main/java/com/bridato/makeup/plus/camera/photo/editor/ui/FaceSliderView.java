package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FaceBeautyParams;

/**
 * A face tool's view driven by a level slider and a balance slider: the picture as given is
 * re-rendered at each slider position, on the detected face.
 */
public abstract class FaceSliderView extends BeautyImageView {

    private FaceBeautyParams face;
    private int max = 100;
    private float balance;

    public FaceSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Bitmap bitmap, int[] imageSize, int max, ProgressBar progressBar, BeautyCallback callback) {
        setPicture(bitmap, imageSize, progressBar, callback);
        this.max = Math.max(1, max);
        face = detectFace();
        post(() -> callback.setupSeekBars(max, 0));
    }

    public void setProgress(int level) {
        if (face != null)
            setEdited(render(original, face, (float) level / max, balance));
    }

    /** The picture as given, retouched at the amount (0..1) and balance (-1..1). */
    protected abstract Bitmap render(Bitmap picture, FaceBeautyParams face, float amount, float balance);

    /** The balance, -100 (left) to 100 (right). */
    public void setBalance(int balance) {
        this.balance = Math.max(-1f, Math.min(1f, balance / 100f));
    }

    /** The area follows the detected face; a move of it by the user changes nothing here. */
    public void setAreaMoved(boolean moved) {
    }

    /** The slider is being dragged (true) or let go; every position is rendered either way. */
    public void setProcessingFlag(boolean processing) {
    }
}

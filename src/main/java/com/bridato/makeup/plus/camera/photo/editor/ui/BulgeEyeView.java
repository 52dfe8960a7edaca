package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FaceBeautyParams;

/**
 * The eye tool's view: enlarges both eyes of the face by the slider's level, the balance moving the
 * effect towards one eye.
 */
public class BulgeEyeView extends BeautyImageView {

    private FaceBeautyParams face;
    private float balance;

    public BulgeEyeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(Bitmap bitmap, int[] imageSize, ProgressBar progressBar, BeautyCallback callback) {
        setPicture(bitmap, imageSize, progressBar, callback);
        face = detectFace();
        post(() -> callback.setupSeekBars(0, 0));
    }

    /** The balance between the eyes, -100 (left) to 100 (right). */
    public void setBalance(double balance) {
        this.balance = (float) Math.max(-1, Math.min(1, balance / 100));
    }

    /** The eye area follows the detected eyes; a move of it by the user changes nothing here. */
    public void setAreaMoved(boolean moved) {
    }

    /** Renders the eyes at the level (0..100) from the picture as given, then tells the tool. */
    public void processBulgeEye(int level) {
        if (face != null)
            setEdited(FaceWarp.bigEyes(original, face, Math.min(100, level) / 100f, balance));
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (callback != null)
            callback.onSeekBarsReleased(0, 0, 0, 0);
    }
}

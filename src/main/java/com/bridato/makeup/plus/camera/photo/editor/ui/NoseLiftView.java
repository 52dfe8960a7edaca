package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FaceBeautyParams;

/**
 * The nose tool's view: narrows the nose by the slider's level, the balance moving the pinch to one side.
 */
public class NoseLiftView extends FaceSliderView {

    public NoseLiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap render(Bitmap picture, FaceBeautyParams face, float amount, float balance) {
        return FaceWarp.slimNose(picture, face, amount, balance);
    }
}

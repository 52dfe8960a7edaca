package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FaceBeautyParams;

/**
 * The smile tool's view: lifts the mouth corners by the slider's level, the balance favouring one corner.
 */
public class SmileView extends FaceSliderView {

    public SmileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Bitmap render(Bitmap picture, FaceBeautyParams face, float amount, float balance) {
        return FaceWarp.smile(picture, face, amount, balance);
    }
}

/*
 * A band slider view whose default band is {0.55, 0.75} and which, once ready, posts
 * setupListeners(0, 0) to the callback, ignoring the maximum it is given.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

/**
 * The hips tool's view: narrows the hips' band.
 */
public class PelvisView extends BandSliderView {

    public PelvisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] defaultBand() {
        return new float[]{0.55f, 0.75f};
    }

    @Override
    protected void onReady(BeautyCallback callback, int max) {
        post(() -> callback.setupListeners(0, 0));
    }
}

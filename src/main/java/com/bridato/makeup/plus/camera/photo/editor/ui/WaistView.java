/*
 * Band slider view for the waist: it gives the base class a default band of 0.40 to 0.55 and, once
 * ready, posts the seek bar listener setup for the range 0..max.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

/**
 * The waist tool's view: narrows the waist's band.
 */
public class WaistView extends BandSliderView {

    public WaistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float[] defaultBand() {
        return new float[]{0.40f, 0.55f};
    }

    @Override
    protected void onReady(BeautyCallback callback, int max) {
        // Posting runs the setup from the view's message queue, after the current pass, and not
        // inside the base class's call.
        post(() -> callback.setupSeekBarListeners(0, max));
    }
}

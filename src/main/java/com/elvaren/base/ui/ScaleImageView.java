/*
 * An image view that forwards pressed-state changes to its own PressScale and lets callers set
 * that PressScale's default and target scales.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that scales while pressed (see PressScale).
 */
public class ScaleImageView extends AppCompatImageView {

    private final PressScale pressScale = new PressScale();

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultScale(float scale) {
        // Unlike the target scale, the default scale is handed this view along with the value.
        pressScale.setDefaultScale(this, scale);
    }

    public void setTargetScale(float scale) {
        pressScale.setTargetScale(scale);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The framework records the pressed state before the PressScale hears of it.
        super.setPressed(pressed);
        pressScale.onPressed(this, pressed);
    }
}

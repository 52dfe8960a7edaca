package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.elvaren.base.ui.ArcProgress;

/**
 * A wheel that fills clockwise from the top; its progress is in degrees, 0 to 360.
 */
public class ProgressWheel extends ArcProgress {

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = 360;
    }
}

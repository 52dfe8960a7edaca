package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text that scales while pressed (see PressScale).
 */
public class ScaleTextView extends AppCompatTextView {

    private final PressScale pressScale = new PressScale();

    public ScaleTextView(Context context) {
        super(context);
    }

    public ScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Enables the button, or disables and dims it. */
    public void setButtonEnabled(boolean enabled) {
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        pressScale.onPressed(this, pressed);
    }
}

/*
 * A ConstraintLayout that reports each change of its pressed state to a PressScale it owns.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A layout that scales while pressed (see PressScale).
 */
public class ScaleConstraintLayout extends ConstraintLayout {

    private final PressScale pressScale = new PressScale();

    public ScaleConstraintLayout(Context context) {
        super(context);
    }

    public ScaleConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // super runs first, so the view already holds the new pressed state when the PressScale is
        // told of it.
        super.setPressed(pressed);
        pressScale.onPressed(this, pressed);
    }
}

/*
 * A RelativeLayout that forwards each pressed-state change to its own PressScale.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.RelativeLayout;

/**
 * A layout that scales while pressed (see PressScale).
 */
public class ScaleRelativeLayout extends RelativeLayout {

    private final PressScale pressScale = new PressScale();

    public ScaleRelativeLayout(Context context) {
        super(context);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // The pressed state is stored by super first, then passed on.
        super.setPressed(pressed);
        pressScale.onPressed(this, pressed);
    }
}

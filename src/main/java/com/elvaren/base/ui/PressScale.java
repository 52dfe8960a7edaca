package com.elvaren.base.ui;

import android.view.View;

/**
 * How the Scale* views react to a press: they grow or shrink to the target scale while pressed and
 * return to the default scale when let go.
 */
class PressScale {

    private static final long DURATION = 100L;

    private float defaultScale = 1f;
    private float targetScale = 0.9f;

    void setDefaultScale(View view, float scale) {
        defaultScale = scale;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    void setTargetScale(float scale) {
        targetScale = scale;
    }

    void onPressed(View view, boolean pressed) {
        float scale = pressed && view.isEnabled() ? targetScale : defaultScale;
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURATION).start();
    }
}

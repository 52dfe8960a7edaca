package com.elvaren.base.ui;

import android.view.View;

/**
 * A click on a Ripple* view, told once its ripple has shown.
 */
public interface OnClickRippleListener {
    void onClickRipple(View view);
}

package com.elvaren.base.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/**
 * What the Ripple* views share: a ripple over the view on touch, in a colour of the caller's, and
 * a click listener told after the ripple has had time to show (or at once, without the delay).
 */
class Ripple {

    private static final long CLICK_DELAY = 150L;

    private boolean delayClick = true;

    Ripple(View view) {
        setColor(view, 0x40000000);
    }

    void setColor(View view, int color) {
        view.setForeground(new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(Color.WHITE)));
    }

    void setDelayClick(boolean delay) {
        delayClick = delay;
    }

    void setListener(View view, OnClickRippleListener listener) {
        view.setOnClickListener(v -> {
            if (delayClick)
                v.postDelayed(() -> listener.onClickRipple(v), CLICK_DELAY);
            else
                listener.onClickRipple(v);
        });
    }
}

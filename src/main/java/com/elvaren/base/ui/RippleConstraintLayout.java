package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A layout that shows a ripple when clicked (see Ripple).
 */
public class RippleConstraintLayout extends ConstraintLayout {

    private final Ripple ripple = new Ripple(this);

    public RippleConstraintLayout(Context context) {
        super(context);
    }

    public RippleConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleColor(int color) {
        ripple.setColor(this, color);
    }

    /** With false, the listener hears of a click at once instead of after the ripple. */
    public void setRippleDelayClick(boolean delay) {
        ripple.setDelayClick(delay);
    }

    public void setOnClickRippleListener(OnClickRippleListener listener) {
        ripple.setListener(this, listener);
    }
}

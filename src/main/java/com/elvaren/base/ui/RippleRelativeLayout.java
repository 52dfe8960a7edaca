/*
 * A RelativeLayout that owns one Ripple, built with this view, and hands it the ripple colour and
 * the click listener; each setter passes this view along with its value.
 */
package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.RelativeLayout;

/**
 * A layout that shows a ripple when clicked (see Ripple).
 */
public class RippleRelativeLayout extends RelativeLayout {

    /**
     * Created as the view is constructed, so it exists before either setter can be called.
     */
    private final Ripple ripple = new Ripple(this);

    public RippleRelativeLayout(Context context) {
        super(context);
    }

    public RippleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleColor(int color) {
        ripple.setColor(this, color);
    }

    public void setOnClickRippleListener(OnClickRippleListener listener) {
        ripple.setListener(this, listener);
    }
}

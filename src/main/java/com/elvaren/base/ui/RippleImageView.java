package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that shows a ripple when clicked (see Ripple).
 */
public class RippleImageView extends AppCompatImageView {

    private final Ripple ripple = new Ripple(this);

    public RippleImageView(Context context) {
        super(context);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRippleColor(int color) {
        ripple.setColor(this, color);
    }

    public void setOnClickRippleListener(OnClickRippleListener listener) {
        ripple.setListener(this, listener);
    }
}

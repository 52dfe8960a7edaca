package com.elvaren.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that shows a ripple when clicked (see Ripple). The click listener can ask whether the
 * press that made the click was a long one.
 */
public class RippleImageView extends AppCompatImageView {

    private final Ripple ripple = new Ripple(this);
    private boolean longPressed;

    public RippleImageView(Context context) {
        this(context, null);
    }

    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            longPressed = false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        longPressed = true;
        return super.performLongClick();
    }

    public boolean isLongPressed() {
        return longPressed;
    }

    public void setRippleColor(int color) {
        ripple.setColor(this, color);
    }

    public void setOnClickRippleListener(OnClickRippleListener listener) {
        ripple.setListener(this, listener);
    }
}

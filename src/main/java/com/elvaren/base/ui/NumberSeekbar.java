package com.elvaren.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A StartPointSeekBar that names its start point (for example "OFF") and shows a peek bubble
 * behind the value.
 */
public class NumberSeekbar extends StartPointSeekBar {

    private String zeroText;
    private Drawable peekDrawable;

    public NumberSeekbar(Context context) {
        super(context);
    }

    public NumberSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The text shown while the value sits on the start point. */
    public void setZero(String text) {
        this.zeroText = text;
        invalidate();
    }

    public void setPeekDrawable(Drawable drawable) {
        this.peekDrawable = drawable;
        invalidate();
    }

    public Drawable getPeekDrawable() {
        return peekDrawable;
    }

    @Override
    protected String getValueText() {
        if (zeroText != null && Math.round(getProgress()) == Math.round(getStartPoint()))
            return zeroText;
        return super.getValueText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (peekDrawable != null) {
            peekDrawable.setBounds(0, 0, getWidth(), getHeight() / 2);
            peekDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}

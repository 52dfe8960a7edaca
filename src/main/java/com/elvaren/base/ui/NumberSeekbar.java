package com.elvaren.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A StartPointSeekBar that names its start point (for example "OFF") and shows a peek bubble
 * behind the value, above the thumb.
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
            // the bubble sits behind the value, where the value is drawn
            int half = Math.max(peekDrawable.getIntrinsicWidth(), (int) textPaint.measureText(getValueText()) + 16) / 2;
            int x = (int) Math.max(half, Math.min(getWidth() - half, toX(getProgress())));
            peekDrawable.setBounds(x - half, 0, x + half, getHeight() / 2);
            peekDrawable.draw(canvas);
        }
        super.onDraw(canvas);
    }
}

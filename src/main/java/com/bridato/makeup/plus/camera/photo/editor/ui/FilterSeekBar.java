/*
 * Replaces the StartPointSeekBar drawing with two flat bars: a full-width background track and a
 * colored segment from the position of value 0 to the thumb. onMeasure sizes the track through
 * setRect. Value, normalized-value and size changes recompute the segment's horizontal ends in
 * calcRect. The bar thickness switches between two dimensions with the push flag.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elvaren.base.ui.StartPointSeekBar;
import com.bridato.makeup.plus.camera.photo.editor.R;

public class FilterSeekBar extends StartPointSeekBar {

    /**
     * true draws bars with the mHeight thickness, false with mSelectedHeight.
     */
    private boolean mIsPush = true;

    private RectF mRect;
    private RectF mRectSel;
    /**
     * Loaded from di_seekbar_height; used when mIsPush is false.
     */
    private float mSelectedHeight;
    /**
     * Loaded from di_seekbar_height_sel; used when mIsPush is true.
     */
    private float mHeight;
    private Paint mBackgroundPaint;
    private Paint mValuePaint;

    public FilterSeekBar(Context context) {
        super(context);
        init(context);
    }

    public FilterSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FilterSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A null context leaves the paints and rects null, and onDraw then draws nothing.
        if (context == null) {
            return;
        }

        try {
            mSelectedHeight = context.getResources().getDimension(R.dimen.di_seekbar_height);
            mHeight = context.getResources().getDimension(R.dimen.di_seekbar_height_sel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(0xffe7e9e8);

        mValuePaint = new Paint();
        mRect = new RectF();
        mRectSel = new RectF();
    }

    /**
     * Sets the full track and the segment's vertical extent; the segment's left and right come
     * from calcRect.
     */
    public void setRect(int width, int height) {
        if (mRect != null) {
            mRect.set(0, 0, width, height);
        }


        if (mRectSel != null) {
            mRectSel.top = 0;
            mRectSel.bottom = height;
        }
    }

    @Override
    protected float normalizedToScreen(double normalizedCoord) {
        // Maps 0..1 onto 0..width-2; for example, with a width of 402, 0.5 maps to 200.
        return (float) (normalizedCoord * (getWidth() - 2));
    }

    /**
     * Besides storing the value, this recomputes the segment, notifies the inherited listener on
     * every call and redraws.
     */
    @Override
    public void setValue(double value) {
        super.setValue(value);
        calcRect();
        if(listener != null) {
            listener.onValueChanged(this, value);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calcRect();
    }

    @Override
    protected void setNormalizedValue(double value) {
        super.setNormalizedValue(value);
        calcRect();
    }

    /**
     * The segment runs from the screen x of value 0 to the thumb. If the thumb is left of zero,
     * the left edge is pulled to the thumb, giving zero width; for example, zero at 200 and thumb
     * at 100 both end at 100, so no colored bar is drawn.
     */
    private void calcRect() {
        float x = normalizedToScreen(getNormalizedThumbValue());
        if (mRectSel != null) {
            mRectSel.left = normalizedToScreen(valueToNormalized(0));
            mRectSel.right = x;
            if (mRectSel.right - mRectSel.left < 0) {
                mRectSel.left = mRectSel.right;
            }
        }
    }

    public void setPaintColor(int color) {
        if (mValuePaint != null) {
            mValuePaint.setColor(color);
        }
    }

    /**
     * Changes only the two paints' alpha. setPaintColor later replaces the value paint's alpha
     * with the color's own.
     */
    public void setAlpha(int alpha) {
        if (mValuePaint != null) {
            mValuePaint.setAlpha(alpha);
        }
        if (mBackgroundPaint != null) {
            mBackgroundPaint.setAlpha(alpha);
        }
    }

    /**
     * Redraws so the new thickness shows at once.
     */
    public void setPush(boolean push) {
        mIsPush = push;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if (mRect == null || mRectSel == null || mBackgroundPaint == null || mValuePaint == null) {
            return;
        }

        if (mIsPush) {
            // Both bars are centered vertically on the track's centerY, with a thickness of
            // mHeight.
            canvas.drawRect(mRect.left, mRect.centerY() - mHeight / 2f, mRect.right, mRect.centerY() + mHeight / 2f, mBackgroundPaint);
            canvas.drawRect(mRectSel.left, mRectSel.centerY() - mHeight / 2f, mRectSel.right, mRectSel.centerY() + mHeight / 2f, mValuePaint);
        } else {
            canvas.drawRect(mRect.left, mRect.centerY() - mSelectedHeight / 2f, mRect.right, mRect.centerY() + mSelectedHeight / 2f, mBackgroundPaint);
            canvas.drawRect(mRectSel.left, mRectSel.centerY() - mSelectedHeight / 2f, mRectSel.right, mRectSel.centerY() + mSelectedHeight / 2f, mValuePaint);
        }
    }

    /**
     * Takes the spec sizes regardless of mode, so wrap_content receives the full size the parent
     * offers.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        setRect(width, height);
        setMeasuredDimension(width, height);
    }
}

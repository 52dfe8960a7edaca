package com.elvaren.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvaren.base.R;

/**
 * A seek bar between minValue and maxValue whose coloured range starts at a start point (zero,
 * or the nearest end when zero is outside the range), so that values left of it are negative.
 * The value is drawn above the thumb.
 */
public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(StartPointSeekBar bar, double value);

        default void onStartTrackingTouch(StartPointSeekBar bar) {
        }

        default void onStopTrackingTouch(StartPointSeekBar bar) {
        }

        /** A value set from code, where the bar reports it. */
        default void onValueChanged(StartPointSeekBar bar, double value) {
            onProgressChanged(bar, value);
        }
    }

    // a drag within this share of the range from the start point snaps to it, when magnetic
    private static final double MAGNET = 0.05;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double minValue;
    private double maxValue;
    private double value;
    private boolean magnetic;
    private String suffix = "";
    private String thumbString;
    private Drawable thumb;
    private int lrPadding;
    protected OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StartPointSeekBar);
        minValue = a.getFloat(R.styleable.StartPointSeekBar_minValue, 0f);
        maxValue = a.getFloat(R.styleable.StartPointSeekBar_maxValue, 100f);
        a.recycle();
        value = getStartPoint();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(4f);
        // the range and the value show on a light panel as on a dark one
        rangePaint.setColor(0xFFFF4081);
        rangePaint.setStrokeWidth(4f);
        textPaint.setColor(Color.WHITE);
        labelPaint.setColor(0xCC212121);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24f);
    }

    /** Zero, or the nearest end of the range when zero lies outside it. */
    public double getStartPoint() {
        return Math.max(minValue, Math.min(maxValue, 0));
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public double getProgress() {
        return value;
    }

    public void setValue(double value) {
        setValue(value, false);
    }

    /** Moves the thumb; with notify, the listener hears of it. */
    public void setValue(double value, boolean notify) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
        if (notify && listener != null)
            listener.onValueChanged(this, this.value);
    }

    public void setMagnetic(boolean magnetic) {
        this.magnetic = magnetic;
    }

    public void setRangeColor(int color) {
        rangePaint.setColor(color);
        invalidate();
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
        invalidate();
    }

    /** Text drawn on the thumb in place of the value; null shows the value again. */
    public void setThumbString(String text) {
        this.thumbString = text;
        invalidate();
    }

    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    public Drawable getThumb() {
        return thumb;
    }

    public void setFontSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setTextInfo(Typeface typeface, float size, int color) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(size);
        textPaint.setColor(color);
        invalidate();
    }

    /** Space left and right of the track. */
    public void setLRPadding(int padding) {
        this.lrPadding = padding;
        invalidate();
    }

    /** The space at either end of the track: lrPadding, and at least half the thumb image, so it shows whole. */
    private float edge() {
        return thumb != null ? Math.max(lrPadding, thumb.getIntrinsicWidth() / 2f) : lrPadding;
    }

    private float trackLeft() {
        return getPaddingLeft() + edge();
    }

    private float trackWidth() {
        return Math.max(1f, getWidth() - getPaddingRight() - edge() - trackLeft());
    }

    protected float toX(double v) {
        return normalizedToScreen(valueToNormalized(v));
    }

    /** Where on the view a share of the range (0 to 1) lies. */
    protected float normalizedToScreen(double normalizedCoord) {
        return (float) (trackLeft() + normalizedCoord * trackWidth());
    }

    /** The value's share of the range, 0 at the minimum and 1 at the maximum. */
    protected double valueToNormalized(double v) {
        return (v - minValue) / (maxValue - minValue);
    }

    protected double getNormalizedThumbValue() {
        return valueToNormalized(value);
    }

    /** Moves the thumb to a share of the range, as a drag does; the listener hears of it. */
    protected void setNormalizedValue(double value) {
        setValue(minValue + value * (maxValue - minValue), false);
        if (listener != null)
            listener.onProgressChanged(this, this.value);
    }

    /** What the thumb shows for the current value. */
    protected String getValueText() {
        if (thumbString != null)
            return thumbString;
        return Math.round(value) + suffix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() * 0.75f;
        canvas.drawLine(trackLeft(), y, trackLeft() + trackWidth(), y, linePaint);
        canvas.drawLine(toX(getStartPoint()), y, toX(value), y, rangePaint);
        float x = toX(value);
        if (thumb != null) {
            int w = thumb.getIntrinsicWidth() / 2, h = thumb.getIntrinsicHeight() / 2;
            thumb.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
            thumb.draw(canvas);
        } else {
            // without a thumb image, a dot marks the value
            canvas.drawCircle(x, y, getHeight() * 0.12f, rangePaint);
        }
        // the value stays whole at either end of the track, white on a dark label
        float half = textPaint.measureText(getValueText()) / 2 + 6;
        float textX = Math.max(half, Math.min(getWidth() - half, x)), textY = getHeight() * 0.35f;
        canvas.drawRoundRect(textX - half, textY + textPaint.ascent() - 2, textX + half, textY + textPaint.descent() + 2, 6, 6, labelPaint);
        canvas.drawText(getValueText(), textX, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event.getX());
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float x) {
        double normalized = (x - trackLeft()) / trackWidth();
        if (magnetic && Math.abs(normalized - valueToNormalized(getStartPoint())) < MAGNET)
            normalized = valueToNormalized(getStartPoint());
        setNormalizedValue(normalized);
    }
}

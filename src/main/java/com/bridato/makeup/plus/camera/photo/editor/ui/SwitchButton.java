package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

/**
 * An on/off switch drawn from four drawables: its frame, the fill when on, the fill when off and
 * the slider, which sits left when off and right when on.
 */
public class SwitchButton extends CompoundButton {

    private Drawable frame;
    private Drawable onFill;
    private Drawable offFill;
    private Drawable slider;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawableResIds(int frameRes, int onRes, int offRes, int sliderRes) {
        frame = ContextCompat.getDrawable(getContext(), frameRes);
        onFill = ContextCompat.getDrawable(getContext(), onRes);
        offFill = ContextCompat.getDrawable(getContext(), offRes);
        slider = ContextCompat.getDrawable(getContext(), sliderRes);
        invalidate();
    }

    /** Sets the state at once (this switch draws its state without an animation in any case). */
    public void setCheckedNotAnimation(boolean checked) {
        setChecked(checked);
    }

    /**
     * The settings list hands this switch the inverse of the stored value (and inverts it back on
     * change), so checked is drawn as off: the off fill, slider left; unchecked as on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        boolean on = !isChecked();
        if (frame != null) {
            frame.setBounds(0, 0, w, h);
            frame.draw(canvas);
        }
        Drawable fill = on ? onFill : offFill;
        if (fill != null) {
            fill.setBounds(2, 2, w - 2, h - 2);
            fill.draw(canvas);
        }
        if (slider != null) {
            int left = on ? w - h : 0;
            slider.setBounds(left, 0, left + h, h);
            slider.draw(canvas);
        }
    }
}

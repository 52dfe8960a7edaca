/*
 * Draws a white ring outline while the state is FOCUSING and nothing in any other state. Callers
 * set the state, optionally with the ring's centre, and every change triggers a redraw.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The touch-focus mark: state FOCUSING (301) draws a ring where the preview was touched, state
 * IDLE (300) clears it.
 */
public class FocusCirclularView extends View {

    public static final int IDLE = 300;
    public static final int FOCUSING = 301;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = IDLE;
    private int x, y;

    public FocusCirclularView(Context context) {
        this(context, null);
    }

    public FocusCirclularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
    }

    public void setFocusState(int state) {
        this.state = state;
        invalidate();
    }

    /** The ring's centre, in this view's coordinates. */
    public void setFocusState(int state, int x, int y) {
        // The centre is stored before delegating so that the redraw it triggers already uses the
        // new position.
        this.x = x;
        this.y = y;
        setFocusState(state);
    }

    public int getFocusState() {
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state != FOCUSING)
            return;
        // The radius is 36 dp and the stroke a twelfth of it. At a density of 3 that gives a ring
        // of 108 px with a 9 px stroke.
        float radius = 36 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(radius / 12);
        canvas.drawCircle(x, y, radius, paint);
    }
}

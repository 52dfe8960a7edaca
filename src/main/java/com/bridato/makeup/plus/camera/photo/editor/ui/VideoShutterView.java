package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The video shutter. Its mode says what the next tap does: NORMAL starts recording, PAUSE pauses
 * it, RESUME resumes it; it draws a red dot, pause bars or a red ring to match. With the touch
 * animation on, a change of mode grows the shape in over a short time, during which it counts as
 * animating.
 */
public class VideoShutterView extends View {

    public enum ModeVideoShutter {NORMAL, PAUSE, RESUME}

    private static final long ANIMATION_MS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ModeVideoShutter mode = ModeVideoShutter.NORMAL;
    private boolean touchAnimation;
    private float progress = 1f;

    public VideoShutterView(Context context) {
        this(context, null);
    }

    public VideoShutterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public ModeVideoShutter getMode() {
        return mode;
    }

    public void setMode(ModeVideoShutter mode) {
        if (this.mode == mode)
            return;
        this.mode = mode;
        if (touchAnimation) {
            animate().cancel();
            progress = 0f;
            animate().setDuration(ANIMATION_MS).setUpdateListener(animation -> {
                progress = animation.getAnimatedFraction();
                invalidate();
            }).withEndAction(() -> progress = 1f).start();
        }
        invalidate();
    }

    public void setTouchAnimation(boolean touchAnimation) {
        this.touchAnimation = touchAnimation;
    }

    public boolean isAnimating() {
        return progress < 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * (0.5f + 0.5f * progress) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 8);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        switch (mode) {
            case NORMAL:
                paint.setColor(0xFFF44336);
                canvas.drawCircle(cx, cy, radius * 0.7f, paint);
                break;
            case PAUSE:
                paint.setColor(0xFFFFFFFF);
                canvas.drawRect(cx - radius * 0.4f, cy - radius * 0.4f, cx - radius * 0.1f, cy + radius * 0.4f, paint);
                canvas.drawRect(cx + radius * 0.1f, cy - radius * 0.4f, cx + radius * 0.4f, cy + radius * 0.4f, paint);
                break;
            case RESUME:
                paint.setColor(0xFFF44336);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(cx, cy, radius * 0.6f, paint);
                break;
        }
    }
}

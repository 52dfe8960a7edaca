package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pinch-zoom mark: while zooming (mode 10) it draws the part of the frame the zoom keeps, a
 * centred box that shrinks from the full width (max rect size) at level 0 to half of it at the
 * highest level, square on the 1:1 ratio, with the factor written under it; at rest (mode 11)
 * it draws nothing.
 */
public class ZoomView extends View {

    public static final int ZOOMING = 10;
    public static final int IDLE = 11;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int zoomMode = IDLE;
    private int zoomLevel;
    private int maxZoom;
    private int maxRectSize;
    private boolean isSquare;

    public ZoomView(Context context) {
        this(context, null);
    }

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public int getZoomMode() {
        return zoomMode;
    }

    public void setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setMaxRectSize(int maxRectSize) {
        this.maxRectSize = maxRectSize;
    }

    public void setIsSquare(boolean isSquare) {
        this.isSquare = isSquare;
    }

    /** How much the frame is enlarged: 1 at level 0, 2 at the highest level. */
    float getFactor() {
        return maxZoom <= 0 ? 1f : 1f + Math.max(0, Math.min(zoomLevel, maxZoom)) / (float) maxZoom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (zoomMode != ZOOMING)
            return;
        float full = maxRectSize > 0 ? maxRectSize : getWidth();
        float width = full / getFactor();
        float height = isSquare ? width : width * 4 / 3;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(String.format(java.util.Locale.US, "x%.1f", getFactor()), cx, cy + height / 2 + paint.getTextSize() * 1.5f, paint);
    }
}

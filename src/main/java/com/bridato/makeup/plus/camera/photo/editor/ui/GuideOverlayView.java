package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide lines over a picture: the area is split into equal parts by count - 1 lines each way; the
 * camera's grid types 1 and 2 are a grid of thirds, and that grid with a circle in its middle. The
 * area is the picture fitted into the view when an image size is given, else the whole view, or
 * its 3:4 or 9:16 part for the camera preview.
 */
public class GuideOverlayView extends View {

    private final Paint paint = new Paint();
    private final RectF area = new RectF();
    private int count = 3;
    private int imageWidth;
    private int imageHeight;
    private boolean is16x9;

    public GuideOverlayView(Context context) {
        this(context, null);
    }

    public GuideOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setGuidelines(int count) {
        this.count = count;
        invalidate();
    }

    public void setGuideLineWidth(int width) {
        paint.setStrokeWidth(width);
        invalidate();
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        invalidate();
    }

    public void setIs16x9(boolean is16x9) {
        this.is16x9 = is16x9;
        invalidate();
    }

    private void computeArea() {
        float w = getWidth(), h = getHeight();
        float ratio = imageWidth > 0 && imageHeight > 0 ? (float) imageHeight / imageWidth : (is16x9 ? 16f / 9f : 4f / 3f);
        float aw = w, ah = w * ratio;
        if (ah > h) {
            ah = h;
            aw = h / ratio;
        }
        area.set((w - aw) / 2, (h - ah) / 2, (w + aw) / 2, (h + ah) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeArea();
        int parts = count == 1 || count == 2 ? 3 : count;
        for (int i = 1; i < parts; i++) {
            float x = area.left + area.width() * i / parts;
            float y = area.top + area.height() * i / parts;
            canvas.drawLine(x, area.top, x, area.bottom, paint);
            canvas.drawLine(area.left, y, area.right, y, paint);
        }
        if (count == 2)
            canvas.drawCircle(area.centerX(), area.centerY(), Math.min(area.width(), area.height()) / 8, paint);
    }
}

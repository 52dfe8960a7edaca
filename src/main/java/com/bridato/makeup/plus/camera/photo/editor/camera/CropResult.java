package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Where one collage cell goes: the part of the shot that is kept (src), the place in the collage
 * it is drawn to (dst), and the size of the whole collage picture.
 */
public class CropResult {
    private final RectF region;
    private final Rect srcRect;
    private final Rect dstRect;
    private final Point drawSize;
    private final int offsetX;
    private final int offsetY;

    public CropResult(RectF region, Rect srcRect, Rect dstRect, Point drawSize, int offsetX, int offsetY) {
        this.region = region;
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.drawSize = drawSize;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public Rect getSrcRect() {
        return srcRect;
    }

    public Rect getDstRect() {
        return dstRect;
    }

    public Point getDrawSize() {
        return drawSize;
    }
}

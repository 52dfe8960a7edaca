/*
 * Moves the whole crop window so that its center follows the touch point while its size is kept.
 * It then pulls the window back when an edge passes the image's snap margin, reading and shifting
 * the shared Edge coordinates in place.
 */
package com.bridato.makeup.plus.camera.photo.editor.util;

import android.graphics.Rect;

class CenterHandleHelper extends HandleHelper {

    CenterHandleHelper() {
        super(null, null);
    }

    @Override
    void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapMargin) {
        // The aspect ratio is ignored, because moving without resizing keeps whatever ratio the
        // window already has.
        updateCropWindow(x, y, imageRect, snapMargin);
    }

    @Override
    void updateCropWindow(float x, float y, Rect imageRect, float snapMargin) {
        final float left = Edge.LEFT.getCoordinate();
        final float top = Edge.TOP.getCoordinate();
        final float right = Edge.RIGHT.getCoordinate();
        final float bottom = Edge.BOTTOM.getCoordinate();
        final float oldCenterX = (left + right) / 2;
        final float oldCenterY = (top + bottom) / 2;
        // The offset is the touch point minus the current center: left 100 and right 300 give a
        // center of 200, so a touch at 250 shifts both edges by 50, to 150 and 350.
        final float offsetX = x - oldCenterX;
        final float offsetY = y - oldCenterY;
        Edge.LEFT.offset(offsetX);
        Edge.TOP.offset(offsetY);
        Edge.RIGHT.offset(offsetX);
        Edge.BOTTOM.offset(offsetY);

        float offset;

        // If the cropping window is now outside the image, adjust the coordinates
        if (Edge.LEFT.isOutsideMargin(imageRect, snapMargin)) {
            // The value returned by snapToRect is applied to the opposite edge, so the window
            // keeps its width; the else-if corrects only one horizontal side per call.
            offset = Edge.LEFT.snapToRect(imageRect);
            Edge.RIGHT.offset(offset);
        } else if (Edge.RIGHT.isOutsideMargin(imageRect, snapMargin)) {
            offset = Edge.RIGHT.snapToRect(imageRect);
            Edge.LEFT.offset(offset);
        }

        // If the cropping window is now outside the image, adjust the coordinates
        if (Edge.TOP.isOutsideMargin(imageRect, snapMargin)) {
            offset = Edge.TOP.snapToRect(imageRect);
            Edge.BOTTOM.offset(offset);
        } else if (Edge.BOTTOM.isOutsideMargin(imageRect, snapMargin)) {
            offset = Edge.BOTTOM.snapToRect(imageRect);
            Edge.TOP.offset(offset);
        }
    }

}

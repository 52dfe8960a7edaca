package com.bridato.makeup.plus.camera.photo.editor.util;

import android.graphics.Rect;

/**
 * Dragging a corner moves two edges. The primary one follows the pointer and the secondary one is
 * derived from the aspect ratio.
 */
class CornerHandleHelper extends HandleHelper {

    CornerHandleHelper(Edge horizontalEdge, Edge verticalEdge) {
        super(horizontalEdge, verticalEdge);
    }

    @Override
    void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
        final EdgePair activeEdges = getActiveEdges(x, y, targetAspectRatio);
        final Edge primaryEdge = activeEdges.primary;
        final Edge secondaryEdge = activeEdges.secondary;

        // Adjust the primary edge - usually the dragged corner
        primaryEdge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);

        // Update the secondary edge based on dragged primary corner.
        secondaryEdge.adjustCoordinate(targetAspectRatio);

        // If exceeded image bounds, then shrink.

        if (secondaryEdge.isOutsideMargin(imageRect, snapRadius)) {
            // Clamping the secondary edge breaks the ratio, so the primary edge must be recomputed
            // after it, not before.
            secondaryEdge.snapToRect(imageRect);

            // Update the primary edge to respect the secondary.
            primaryEdge.adjustCoordinate(targetAspectRatio);
        }
    }
}

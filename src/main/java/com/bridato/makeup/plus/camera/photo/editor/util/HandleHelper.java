package com.bridato.makeup.plus.camera.photo.editor.util;

import android.graphics.Rect;

/**
 * Moves the crop window's sides for the handle being dragged: a corner (two sides), a side, or
 * the centre (the whole window).
 */
public abstract class HandleHelper {

    public enum Handle {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
    }

    private final Edge horizontalEdge;
    private final Edge verticalEdge;
    private final EdgePair activeEdges;

    HandleHelper(Edge horizontalEdge, Edge verticalEdge) {
        this.horizontalEdge = horizontalEdge;
        this.verticalEdge = verticalEdge;
        this.activeEdges = new EdgePair(horizontalEdge, verticalEdge);
    }

    public static HandleHelper of(Handle handle) {
        switch (handle) {
            case TOP_LEFT:
                return new CornerHandleHelper(Edge.TOP, Edge.LEFT);
            case TOP_RIGHT:
                return new CornerHandleHelper(Edge.TOP, Edge.RIGHT);
            case BOTTOM_LEFT:
                return new CornerHandleHelper(Edge.BOTTOM, Edge.LEFT);
            case BOTTOM_RIGHT:
                return new CornerHandleHelper(Edge.BOTTOM, Edge.RIGHT);
            case LEFT:
                return new SideHandleHelper(null, Edge.LEFT, Edge.TOP);
            case RIGHT:
                return new SideHandleHelper(null, Edge.RIGHT, Edge.BOTTOM);
            case TOP:
                return new SideHandleHelper(Edge.TOP, null, Edge.LEFT);
            case BOTTOM:
                return new SideHandleHelper(Edge.BOTTOM, null, Edge.RIGHT);
            default:
                return new CenterHandleHelper();
        }
    }

    /** Moves the window for the finger at (x, y); a fixed ratio keeps the window's shape. */
    public void update(float x, float y, boolean fixedAspectRatio, float targetAspectRatio, Rect imageRect, float snapRadius) {
        if (fixedAspectRatio)
            updateCropWindow(x, y, targetAspectRatio, imageRect, snapRadius);
        else
            updateCropWindow(x, y, imageRect, snapRadius);
    }

    void updateCropWindow(float x, float y, Rect imageRect, float snapRadius) {
        if (horizontalEdge != null)
            horizontalEdge.adjustCoordinate(x, y, imageRect, snapRadius, 1f);
        if (verticalEdge != null)
            verticalEdge.adjustCoordinate(x, y, imageRect, snapRadius, 1f);
    }

    abstract void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius);

    /**
     * For a corner with a fixed ratio: the side that follows the finger is the one whose move gives
     * the window nearest the ratio; the other side is fitted to it.
     */
    EdgePair getActiveEdges(float x, float y, float targetAspectRatio) {
        float left = verticalEdge == Edge.LEFT ? x : Edge.LEFT.getCoordinate();
        float right = verticalEdge == Edge.RIGHT ? x : Edge.RIGHT.getCoordinate();
        float top = horizontalEdge == Edge.TOP ? y : Edge.TOP.getCoordinate();
        float bottom = horizontalEdge == Edge.BOTTOM ? y : Edge.BOTTOM.getCoordinate();
        float height = bottom - top;
        float potentialRatio = height == 0 ? Float.MAX_VALUE : (right - left) / height;
        if (potentialRatio > targetAspectRatio) {
            activeEdges.primary = verticalEdge;
            activeEdges.secondary = horizontalEdge;
        } else {
            activeEdges.primary = horizontalEdge;
            activeEdges.secondary = verticalEdge;
        }
        return activeEdges;
    }

    /** A side: it follows the finger, and with a fixed ratio the side across from it is fitted. */
    private static class SideHandleHelper extends HandleHelper {

        private final Edge edge;
        private final Edge fitted;

        SideHandleHelper(Edge horizontalEdge, Edge verticalEdge, Edge fitted) {
            super(horizontalEdge, verticalEdge);
            this.edge = horizontalEdge != null ? horizontalEdge : verticalEdge;
            this.fitted = fitted;
        }

        @Override
        void updateCropWindow(float x, float y, float targetAspectRatio, Rect imageRect, float snapRadius) {
            edge.adjustCoordinate(x, y, imageRect, snapRadius, targetAspectRatio);
            fitted.adjustCoordinate(targetAspectRatio);
            if (fitted.isOutsideMargin(imageRect, snapRadius)) {
                fitted.snapToRect(imageRect);
                edge.adjustCoordinate(targetAspectRatio);
            }
        }
    }
}

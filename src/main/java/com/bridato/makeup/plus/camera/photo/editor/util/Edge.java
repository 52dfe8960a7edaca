package com.bridato.makeup.plus.camera.photo.editor.util;

import android.graphics.Rect;

/**
 * The four sides of the crop window, in view pixels. There is one crop window at a time, so the
 * sides hold their positions here.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /** The window never gets narrower or lower than this. */
    public static final int MIN_CROP_LENGTH_PX = 40;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public void offset(float distance) {
        coordinate += distance;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }

    /**
     * Follows the finger at (x, y): the side goes where the finger is, snaps to the picture's side
     * when within snapRadius of it, and stays inside the picture and the minimum size.
     */
    public void adjustCoordinate(float x, float y, Rect imageRect, float snapRadius, float aspectRatio) {
        switch (this) {
            case LEFT:
                coordinate = Math.min(snap(x, imageRect.left, snapRadius), RIGHT.coordinate - MIN_CROP_LENGTH_PX);
                coordinate = Math.max(coordinate, imageRect.left);
                break;
            case RIGHT:
                coordinate = Math.max(snap(x, imageRect.right, snapRadius), LEFT.coordinate + MIN_CROP_LENGTH_PX);
                coordinate = Math.min(coordinate, imageRect.right);
                break;
            case TOP:
                coordinate = Math.min(snap(y, imageRect.top, snapRadius), BOTTOM.coordinate - MIN_CROP_LENGTH_PX);
                coordinate = Math.max(coordinate, imageRect.top);
                break;
            case BOTTOM:
                coordinate = Math.max(snap(y, imageRect.bottom, snapRadius), TOP.coordinate + MIN_CROP_LENGTH_PX);
                coordinate = Math.min(coordinate, imageRect.bottom);
                break;
        }
    }

    /** Moves this side so that the window has the aspect ratio (width over height), the others staying. */
    public void adjustCoordinate(float aspectRatio) {
        switch (this) {
            case LEFT:
                coordinate = RIGHT.coordinate - getHeight() * aspectRatio;
                break;
            case RIGHT:
                coordinate = LEFT.coordinate + getHeight() * aspectRatio;
                break;
            case TOP:
                coordinate = BOTTOM.coordinate - getWidth() / aspectRatio;
                break;
            case BOTTOM:
                coordinate = TOP.coordinate + getWidth() / aspectRatio;
                break;
        }
    }

    /** Whether this side lies beyond, or within margin of, the same side of the rect. */
    public boolean isOutsideMargin(Rect rect, float margin) {
        switch (this) {
            case LEFT:
                return coordinate - rect.left < margin;
            case TOP:
                return coordinate - rect.top < margin;
            case RIGHT:
                return rect.right - coordinate < margin;
            default:
                return rect.bottom - coordinate < margin;
        }
    }

    /** Puts this side on the rect's side; returns how far it moved. */
    public float snapToRect(Rect rect) {
        float old = coordinate;
        switch (this) {
            case LEFT:
                coordinate = rect.left;
                break;
            case TOP:
                coordinate = rect.top;
                break;
            case RIGHT:
                coordinate = rect.right;
                break;
            case BOTTOM:
                coordinate = rect.bottom;
                break;
        }
        return coordinate - old;
    }

    private static float snap(float value, float side, float snapRadius) {
        return Math.abs(value - side) < snapRadius ? side : value;
    }
}

package com.bridato.makeup.plus.camera.photo.editor.util;

/** The side that follows the finger (primary) and the side fitted to the aspect ratio after it. */
public class EdgePair {

    public Edge primary;
    public Edge secondary;

    public EdgePair(Edge primary, Edge secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }
}

// Stand-in for the render/camera engine (not available here): how a renderer turns its image.
package com.elvaren.android.engine.base.render;

public enum RenderMode {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int toDegrees() {
        return ordinal() * 90;
    }
}

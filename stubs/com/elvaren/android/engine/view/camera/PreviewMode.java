// Stand-in for the render/camera engine (not available here): what the preview is prepared for.
package com.elvaren.android.engine.view.camera;

public enum PreviewMode {
    STILL_IMAGE, VIDEO
}

// Stand-in for the render/camera engine (not available here): the frame shape of a recording.
package com.elvaren.android.engine.video;

public enum VideoRatio {
    PIC_FULL, PIC_1X1, PIC_4X3
}

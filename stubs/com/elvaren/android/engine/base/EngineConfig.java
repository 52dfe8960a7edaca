// Stand-in for the render/camera engine (not available here): its picture and texture size limits.
package com.elvaren.android.engine.base;

public class EngineConfig {
    // the longest side, in pixels, of a picture the engine renders
    public static final int PICTURE_SIZE_LIMIT = 4096;
    public static final int MAX_PIC_SIZE = 4096;
    public static final int MAX_TEX_SIZE = 4096;
    // the longest side of a picture given to the editor's renderer; 0 lets the caller choose
    public static int maxImageSize = 0;
    // the camera's picture size limits: the engine's, the device's, and the longest side a
    // captured picture is scaled down to before it is processed
    public static int maxPicSize = MAX_PIC_SIZE;
    public static int deviceMaxPicSize = MAX_PIC_SIZE;
    public static int resizeSize = MAX_PIC_SIZE;
    public static int maxResizeSize = MAX_PIC_SIZE;
}

// Stand-in for the render/camera engine (not available here): its picture and texture size limits.
package com.elvaren.android.engine.base;

public class EngineConfig {
    // the longest side, in pixels, of a picture the engine renders
    public static final int PICTURE_SIZE_LIMIT = 4096;
    public static final int MAX_PIC_SIZE = 4096;
    public static final int MAX_TEX_SIZE = 4096;
    // the longest side of a picture given to the editor's renderer; 0 lets the caller choose
    public static int maxImageSize = 0;
}

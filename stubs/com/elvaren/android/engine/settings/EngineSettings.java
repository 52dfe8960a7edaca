// Stand-in for the render/camera engine (not available here): the engine's run-time settings that
// the camera reads: the device orientation in degrees, and whether front pictures keep their mirror.
package com.elvaren.android.engine.settings;

public class EngineSettings {
    public static int orientation;
    public static boolean skipMirror;
}

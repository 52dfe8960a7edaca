// Stand-in for the render/camera engine (not available here): per-device quirks.
package com.elvaren.android.engine.device;

public class DeviceConfig {
    // devices whose front pictures come mirrored already
    public static boolean skipMirror = false;
}

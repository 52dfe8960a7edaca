// Stand-in for the render/camera engine (not available here): what the engine knows of the device.
// It measures nothing here, so the device counts as a regular one.
package com.elvaren.android.engine.base.device;

public class DeviceInfo {

    public static boolean isLowEndDevice() {
        return false;
    }
}

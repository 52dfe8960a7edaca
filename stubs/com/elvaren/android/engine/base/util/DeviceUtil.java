// Stand-in for the render/camera engine (not available here): free storage and the device's
// performance class (1 low .. 3 high).
package com.elvaren.android.engine.base.util;

import java.io.File;

public class DeviceUtil {
    public static long getFreeSpaceMB(File dir) {
        while (dir != null && !dir.exists())
            dir = dir.getParentFile();
        return dir == null ? 0 : dir.getUsableSpace() / 1024L / 1024L;
    }

    public static int getPerformanceLevel() {
        return 2;
    }
}

// Stand-in for the render/camera engine (not available here): the encoder profiles are read from
// the device; there is no encoder here, so there is nothing to read.
package com.elvaren.android.engine.video;

import java.io.File;

public class VideoProfile {
    public static void init(File dir) {
    }
}

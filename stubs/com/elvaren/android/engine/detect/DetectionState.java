// Stand-in for the render/camera engine (not available here): the face detector's state. No
// detector models are loaded here, so no feature points are tracked.
package com.elvaren.android.engine.detect;

public class DetectionState {
    public static int loadedCount = 0;

    public static int getPointCapacity() {
        return 0;
    }
}

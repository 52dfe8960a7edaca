// Stand-in for the render/camera engine (not available here): the engine's shared GL state. There is
// no GL context, so there is nothing to release.
package com.elvaren.android.engine.core;

public class EngineManager {

    public static void release() {
    }
}

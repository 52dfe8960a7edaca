// Stand-in for the render/camera engine (not available here): how many face feature points the
// sparkle shader takes.
package com.elvaren.android.engine.shader;

public class FeaturePointConfig {
    public static int pointCount;
}

// Stand-in for the render/camera engine (not available here): one blur pass of the out-of-focus effect,
// stepping along the given axis.

package com.elvaren.android.engine.filter;

public class BlurPassFilter extends OutFocusFilter {

    public BlurPassFilter(float stepX, float stepY, float size) {
    }
}

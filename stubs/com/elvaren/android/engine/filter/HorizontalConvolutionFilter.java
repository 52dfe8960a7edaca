// Stand-in for the render/camera engine (not available here): one convolution pass of skin smoothing.

package com.elvaren.android.engine.filter;

public class HorizontalConvolutionFilter extends FilterBase {

    public HorizontalConvolutionFilter(float stepX, float stepY, float size) {
    }
}

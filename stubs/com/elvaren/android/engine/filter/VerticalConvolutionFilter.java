// Stand-in for the render/camera engine (not available here): one convolution pass of skin smoothing.

package com.elvaren.android.engine.filter;

public class VerticalConvolutionFilter extends FilterBase {

    public VerticalConvolutionFilter(float stepX, float stepY, float size) {
    }
}

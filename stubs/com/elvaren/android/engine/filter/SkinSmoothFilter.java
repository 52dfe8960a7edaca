// Stand-in for the render/camera engine (not available here): the skin smoothing pass; it keeps its value.

package com.elvaren.android.engine.filter;

public class SkinSmoothFilter extends FilterBase {
}

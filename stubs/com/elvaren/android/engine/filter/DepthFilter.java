// Stand-in for the render/camera engine (not available here): the depth (white balance) pass; it keeps its value.

package com.elvaren.android.engine.filter;

public class DepthFilter extends FilterBase {
}

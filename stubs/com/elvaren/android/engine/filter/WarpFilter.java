// Stand-in for the render/camera engine (not available here): a warp pass.

package com.elvaren.android.engine.filter;

public class WarpFilter extends FilterBase {
}

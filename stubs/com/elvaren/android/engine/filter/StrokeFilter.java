// Stand-in for the render/camera engine (not available here): an outline pass.

package com.elvaren.android.engine.filter;

public class StrokeFilter extends FilterBase {
}

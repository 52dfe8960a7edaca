// Stand-in for the render/camera engine (not available here): the hue/saturation pass; it keeps its value.

package com.elvaren.android.engine.filter;

public class HueSaturationFilter extends FilterBase {
}

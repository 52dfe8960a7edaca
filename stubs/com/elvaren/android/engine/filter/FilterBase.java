// Stand-in for the render/camera engine (not available here): one shader pass that draws the picture
// as it is.
package com.elvaren.android.engine.filter;

public class FilterBase extends ShaderFilter {
}

// Stand-in for the render/camera engine (not available here): passes run one after another.

package com.elvaren.android.engine.filter;

public class SequenceFilter extends ShaderFilter {
}

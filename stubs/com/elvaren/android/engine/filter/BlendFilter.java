// Stand-in for the render/camera engine (not available here): a blend pass.

package com.elvaren.android.engine.filter;

public class BlendFilter extends FilterBase {
}

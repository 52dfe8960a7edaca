// Stand-in for the render/camera engine (not available here): a GL shader filter. There is no GL,
// so a filter shades nothing and a capture through it leaves the picture as it is.
package com.elvaren.android.engine.filter;

public class ShaderFilter {

    public void onCaptureStart() {
    }

    public void onCaptureEnd() {
    }
}

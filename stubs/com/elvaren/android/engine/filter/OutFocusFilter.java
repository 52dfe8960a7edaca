// Stand-in for the render/camera engine (not available here): an out-of-focus pass around a centre; it
// keeps the centre and the radius.

package com.elvaren.android.engine.filter;

import android.graphics.PointF;

public class OutFocusFilter extends FilterBase {

    private PointF center = new PointF(0.5f, 0.5f);
    private float radius = 0.5f;

    public PointF getCenter() {
        return center;
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}

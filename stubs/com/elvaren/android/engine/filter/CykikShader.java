// Stand-in for the render/camera engine (not available here): the sparkle particle shader. It keeps
// the particle bitmaps, amount and points it is given; without GL it draws nothing.
package com.elvaren.android.engine.filter;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;

public class CykikShader extends ShaderFilter {

    private boolean enabled;
    private float amount;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private ArrayList<PointF> points = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBitmaps(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setPoints(ArrayList<PointF> points) {
        this.points = points;
    }

    /** Forgets the particles of the last frame. */
    public void reset() {
        points = new ArrayList<>();
    }
}

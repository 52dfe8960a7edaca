// Stand-in for the render/camera engine (not available here): a colour lookup pass; it keeps its lookup
// picture, strength and scale.

package com.elvaren.android.engine.filter;

import android.graphics.Bitmap;

public class LookupFilter extends FilterBase {

    public enum Mode {
        LOOKUP
    }

    private Mode mode;
    private Bitmap lookup;
    private float intensity = 1f;
    private float scale = 1f;

    public void setLookup(Mode mode, Bitmap lookup) {
        this.mode = mode;
        this.lookup = lookup;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}

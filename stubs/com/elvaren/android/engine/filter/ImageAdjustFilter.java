// Stand-in for the render/camera engine (not available here): a picture adjustment shader. It keeps
// the adjustments and values it is given; without GL it changes no pixel.
package com.elvaren.android.engine.filter;

import java.util.EnumSet;

public class ImageAdjustFilter extends ShaderFilter {

    public enum Adjustment {
        SHARPEN, SATURATION, CONTRAST, VIBRANCE
    }

    private final EnumSet<Adjustment> adjustments = EnumSet.noneOf(Adjustment.class);
    private float saturation = 1.0f;
    private float contrast = 1.0f;
    private float sharpness;

    public void addAdjustment(Adjustment adjustment) {
        adjustments.add(adjustment);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}

// Stand-in for the render/camera engine (not available here): the adjust shader (brightness, contrast,
// saturation, sharpen, vignette). It keeps the passes it runs and their values; without GL it
// changes no pixel.

package com.elvaren.android.engine.filter;

import java.util.EnumSet;

public class AdjustFilter extends FilterBase {

    public enum Type {
        SHARPEN, BRIGHTENESS, SATURATION, CONTRAST, VIGNETTE
    }

    private final EnumSet<Type> types = EnumSet.noneOf(Type.class);
    private final float[] values = new float[Type.values().length];

    public void addType(Type type) {
        types.add(type);
    }

    public void setValue(Type type, float value) {
        values[type.ordinal()] = value;
    }

    public float getValue(Type type) {
        return values[type.ordinal()];
    }

    public void setBrightness(float value) {
        setValue(Type.BRIGHTENESS, value);
    }

    public void setContrast(float value) {
        setValue(Type.CONTRAST, value);
    }

    public void setSaturation(float value) {
        setValue(Type.SATURATION, value);
    }

    public void setVignette(float value) {
        setValue(Type.VIGNETTE, value);
    }
}

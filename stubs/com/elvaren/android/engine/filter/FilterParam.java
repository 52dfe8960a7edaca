// Stand-in for the render/camera engine (not available here): one slider of a shader: a level from 0 to
// 100 (50 is neutral) set on one value of an adjust pass, or on a whole pass.

package com.elvaren.android.engine.filter;

public class FilterParam {

    private AdjustFilter adjust;
    private AdjustFilter.Type type;
    private FilterBase pass;

    public FilterParam(AdjustFilter adjust, AdjustFilter.Type type) {
        update(adjust, type);
    }

    public FilterParam(FilterBase pass) {
        update(pass, null);
    }

    /** Points the slider at one value of an adjust pass, or (type null) at the whole pass. */
    public void update(FilterBase pass, AdjustFilter.Type type) {
        this.pass = pass;
        this.type = type;
        this.adjust = type != null && pass instanceof AdjustFilter ? (AdjustFilter) pass : null;
    }

    public void setLevel(int level) {
        if (adjust != null) {
            switch (type) {
                case BRIGHTENESS:
                    adjust.setValue(type, (level - 50) / 100f);
                    break;
                case VIGNETTE:
                    adjust.setValue(type, level / 100f);
                    break;
                case SHARPEN:
                    adjust.setValue(type, (level - 50) / 50f);
                    break;
                default:
                    adjust.setValue(type, level / 50f);
                    break;
            }
        } else if (pass != null) {
            pass.setValue((level - 50) / 50f);
        }
    }
}

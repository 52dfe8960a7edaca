// Stand-in for the render/camera engine (not available here): one shader pass that draws the picture
// as it is. It keeps whether it runs and its strength.
package com.elvaren.android.engine.filter;

public class FilterBase extends ShaderFilter {

    private boolean enabled = true;
    private boolean optionEnabled;
    private float value;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setOptionEnabled(boolean optionEnabled) {
        this.optionEnabled = optionEnabled;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}

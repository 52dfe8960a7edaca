// Stand-in for the render/camera engine (not available here): blends the sparkle particles over the
// picture. Without GL it keeps only whether it is on.
package com.elvaren.android.engine.filter;

public class CykikTwoInputShader extends ShaderFilter {

    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

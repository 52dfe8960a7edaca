// Stand-in for the render/camera engine (not available here): builds the shader group of a filter
// from its lookup textures. Without GL the group is a ShaderFilter holding the filters added to it;
// the callback hears when a new group was made.
package com.elvaren.android.engine.filter;

import android.content.Context;

public class FilterGroupFactory {

    public interface Callback {
        void onFilterGroupCreated();
    }

    private Callback callback;

    public FilterGroupFactory(Callback callback) {
        this.callback = callback;
    }

    /** Loads the shared textures of the filters; without GL there is nothing to load. */
    public void init(Context context) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ShaderFilter createFilterGroup(Context context, int filterId, int width, int height,
                                          String lookupName, String blendName, boolean forCapture) {
        ShaderFilter group = new ShaderFilter();
        if (callback != null)
            callback.onFilterGroupCreated();
        return group;
    }

    public void release() {
    }
}

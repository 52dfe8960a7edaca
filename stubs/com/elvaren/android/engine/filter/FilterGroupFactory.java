// Stand-in for the render/camera engine (not available here): builds the shader group of a filter
// from its lookup textures. Without GL the group records the filter, lookup and blend it was made
// from and holds the filters added to it; the callback hears when a new group was made.
package com.elvaren.android.engine.filter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import android.content.Context;

public class FilterGroupFactory {

    public interface Callback {
        void onFilterGroupCreated();
    }

    private Callback callback;
    private float strength = 1f;

    public FilterGroupFactory(Callback callback) {
        this.callback = callback;
    }

    /** Loads the shared textures of the filters; without GL there is nothing to load. */
    public void init(Context context) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ShaderFilter createFilterGroup(Context context, int filterId, int strength, int blendType,
                                          String lookupName, String blendName, boolean forCapture) {
        ShaderFilter group = new FilterGroup(filterId, strength, blendType, lookupName, blendName);
        if (callback != null)
            callback.onFilterGroupCreated();
        return group;
    }

    /** Strength of the filter groups made from now on, 0..1. */
    public void setStrength(float strength) {
        this.strength = strength;
    }

    /** Decodes a lookup texture at its pixel size. */
    public Bitmap loadLookupBitmap(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    // the camera preview's own passes: skin smoothing 0..1, exposure (slider value) and vignette
    // (0 on, -1 off); without GL they are kept for the next group
    private float beautyLevel;
    private int exposure;
    private int vignette = -1;

    public void setBeautyLevel(float beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public void setVignette(int vignette) {
        this.vignette = vignette;
    }

    public void release() {
    }

    /** A filter's group: without GL, a record of the filter, lookup and blend it was made from. */
    public static class FilterGroup extends ShaderFilter {
        private final int filterId;
        private final int strength;
        private final int blendType;
        private final String lookupName;
        private final String blendName;

        FilterGroup(int filterId, int strength, int blendType, String lookupName, String blendName) {
            this.filterId = filterId;
            this.strength = strength;
            this.blendType = blendType;
            this.lookupName = lookupName;
            this.blendName = blendName;
        }

        public int getFilterId() {
            return filterId;
        }

        public String getLookupName() {
            return lookupName;
        }
    }
}

// Stand-in for the render/camera engine (not available here): a blend pass that lays a bitmap over
// the picture. It keeps the bitmap, the blend mode and a tag that names the pass.

package com.elvaren.android.engine.filter;

import android.graphics.Bitmap;

public class BlendFilter extends FilterBase {

    public enum BlendMode {
        NORMALBLEND
    }

    private String tag = "";
    private BlendMode blendMode = BlendMode.NORMALBLEND;
    private Bitmap blendBitmap;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void setBlendBitmap(BlendMode blendMode, Bitmap blendBitmap) {
        this.blendMode = blendMode;
        this.blendBitmap = blendBitmap;
    }
}

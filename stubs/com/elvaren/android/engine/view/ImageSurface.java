// Stand-in for the render/camera engine (not available here): the surface the editor shows its
// picture on, with the filter group it is drawn through.
package com.elvaren.android.engine.view;

import android.graphics.Bitmap;
import android.os.Handler;

import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.filter.ShaderFilter;

public interface ImageSurface {

    void setShader(ShaderFilter shader);

    ShaderFilter getShader();

    void setImage(Bitmap bitmap);

    /** Shows the picture through the filter, turned and flipped as given. */
    void applyImage(Bitmap bitmap, Handler handler, ShaderFilter shader, RenderMode mode, boolean flipHorizontal, boolean flipVertical);

    void pause();

    void setTransform(RenderMode mode, boolean flipHorizontal, boolean flipVertical);

    /** Turns the picture, keeping its flips. */
    void setRotation(RenderMode mode);

    RenderMode getIRotation();

    boolean isFlipHorizontal();

    boolean isFlipVertical();

    void requestRender();
}

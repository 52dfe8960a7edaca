// Stand-in for the render/camera engine (not available here): the GL camera preview. A plain
// View that keeps the filter, the sizes and the recording state it is given; preview frames go to
// the camera's own preview callback.
package com.elvaren.android.engine.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.View;

import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.fps.FpsCounter;
import com.elvaren.android.engine.view.camera.PreviewMode;

public class PreviewView extends View {

    private Camera camera;
    private ShaderFilter shader;
    private FpsCounter fps;
    private PreviewMode previewMode = PreviewMode.STILL_IMAGE;
    private boolean recording;
    private boolean paused;
    private int finalWidth;
    private int finalHeight;
    private float previewScaleRatio = 1.0f;
    private float maxScreenSizeRatio = 1.0f;

    public PreviewView(Context context) {
        super(context);
    }

    void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setFps(FpsCounter fps) {
        this.fps = fps;
    }

    public void setShader(ShaderFilter shader) {
        this.shader = shader;
        invalidate();
    }

    public ShaderFilter getShader() {
        return shader;
    }

    public void refresh() {
        invalidate();
    }

    public void requestLayoutUpdate() {
        requestLayout();
    }

    public void setPreviewMode(PreviewMode previewMode) {
        this.previewMode = previewMode;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        if (camera != null)
            camera.setPreviewCallback(callback);
    }

    public void setFinalWidth(int finalWidth) {
        this.finalWidth = finalWidth;
    }

    public void setFinalHeight(int finalHeight) {
        this.finalHeight = finalHeight;
    }

    public void setPreviewScaleRatio(float previewScaleRatio) {
        this.previewScaleRatio = previewScaleRatio;
    }

    public void setMaxScreenSizeRatio(float maxScreenSizeRatio) {
        this.maxScreenSizeRatio = maxScreenSizeRatio;
    }

    public boolean isCapturing() {
        return false;
    }

    public boolean isRecording() {
        return recording;
    }

    /** Set by the recorder when a recording starts or ends. */
    public void setRecording(boolean recording) {
        this.recording = recording;
        if (!recording)
            paused = false;
    }

    public boolean isVideoReady() {
        return previewMode == PreviewMode.VIDEO;
    }

    public void togglePause() {
        if (recording)
            paused = !paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public void release() {
        recording = false;
        paused = false;
        camera = null;
    }
}

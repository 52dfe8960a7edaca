package com.bridato.makeup.plus.camera.photo.editor.camera;

/**
 * What the preview (CameraFragment) reports to the screen that hosts it (CameraActivity).
 */
public interface CameraCallback {
    void onCameraOpened();

    void onHardwareShutter();

    void onPreviewStarted();

    void onVideoStarted();

    void onVideoRecorded();

    void onVideoStopped(boolean back);

    void onRecordingPaused();

    void onRecordingResumed();

    void onFocusCompleted();

    void onCameraError(String errorMessage);

    void disableFullRatio();
}

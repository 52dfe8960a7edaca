/*
 * Declares what the camera controls can ask of their host: ratio and capture-mode changes,
 * toggles, shutter and video steps, zoom and touch input, navigation and landing steps. Only
 * isZoomAvailable and isRearFlashSupported return a value; every other call is void, so the
 * controls get no answer back and must learn the outcome some other way.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;

/**
 * What the camera's controls (CameraUIFragment) ask of the screen that hosts them (CameraActivity).
 */
public interface CameraCallback2 {
    void changePictureRatio(PictureRatio toRatio, RegionInfo session, boolean fromSetting);

    void changeCaptureMode(CaptureMode captureMode, boolean byUser);

    void onSeekBarChanged(int id, int value, CameraAction state);

    void changeFlash();

    void changeTimer();

    void changeBrightness();

    void changeGrid();

    void openSetting();

    void requestShowResultChange();

    void toggleTouchShot();

    void toggleVignette();

    void cancelVideo();

    void stopVideo();

    void goHome();

    void attachCameraFragment();

    void onShutterClick();

    void switchCamera();

    void openGallery(boolean onlyImages);

    void openSticker(boolean hasSticker);

    void startVideoCapture();

    void pauseVideo();

    void resumeVideo();

    void onZoom(int zoom);

    void onPreviewTouch(int x, int y);

    boolean isZoomAvailable();

    void applyFirstFilter();

    void onPrivacyAgreed();

    void onLandingDetached();

    void restoreFromLanding();

    void onFilterButtonClick();

    void disableFullRatio();

    void notifyCameraFacing();

    void onSettingMessage(String errorMessage);

    boolean isRearFlashSupported();
}

// Stand-in for the render/camera engine (not available here): the open camera's facts and
// settings, read from and written to android.hardware.Camera and its Parameters.
package com.elvaren.android.engine.view;

import android.hardware.Camera;

import androidx.exifinterface.media.ExifInterface;

import java.util.List;

public class CameraHelper {

    private Camera camera;
    private int cameraIndex;
    private final Camera.CameraInfo info = new Camera.CameraInfo();

    void setCamera(Camera camera, int index) {
        this.camera = camera;
        this.cameraIndex = index;
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 0;
        try {
            Camera.getCameraInfo(index, info);
        } catch (RuntimeException unknown) {
            // a camera the device reports no info for counts as a back camera at 0 degrees
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isOpened() {
        return camera != null;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public int getCameraId() {
        return cameraIndex;
    }

    public int getCameraFacing() {
        return info.facing;
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public boolean isFrontCamera() {
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public boolean isFrontFacing() {
        return isFrontCamera();
    }

    public boolean hasFlash() {
        List<String> modes = getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    public boolean isFlashAvailable() {
        return hasFlash();
    }

    public List<String> getSupportedFlashModes() {
        return camera == null ? null : camera.getParameters().getSupportedFlashModes();
    }

    public void setFlashMode(String mode) {
        Camera.Parameters params = camera.getParameters();
        params.setFlashMode(mode);
        camera.setParameters(params);
    }

    public List<String> getSupportedFocusModes() {
        return camera == null ? null : camera.getParameters().getSupportedFocusModes();
    }

    public void setFocusMode(String mode) {
        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(mode);
        camera.setParameters(params);
    }

    public List<Camera.Size> getSupportedPreviewSizes() {
        return camera.getParameters().getSupportedPreviewSizes();
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        return camera.getParameters().getSupportedPictureSizes();
    }

    public Camera.Size getPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }

    public boolean isZoomSupported() {
        return camera != null && camera.getParameters().isZoomSupported();
    }

    public void setZoom(int zoom) {
        Camera.Parameters params = camera.getParameters();
        params.setZoom(Math.min(zoom, params.getMaxZoom()));
        camera.setParameters(params);
    }

    /** The EXIF orientation of a picture taken with this camera held upright. */
    public int getOrientation() {
        switch (info.orientation) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}

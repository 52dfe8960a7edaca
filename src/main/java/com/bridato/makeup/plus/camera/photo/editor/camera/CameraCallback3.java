/*
 * Declares camera capture controls, a busy check, and delivery of a captured bitmap together with
 * its orientation.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.graphics.Bitmap;

public interface CameraCallback3 {

    void startCapture();

    void stopCapture();

    void resumeCapture();

    void releaseCamera();

    boolean isBusy();

    void onPictureReady(Bitmap bitmap, int orientation);

}

package com.bridato.makeup.plus.camera.photo.editor.ui;

import com.elvaren.android.engine.view.CameraController;

/**
 * The camera screen's camera: the engine's controller opened at the camera index the screen
 * starts with.
 */
public class CandyCameraManager extends CameraController {

    public CandyCameraManager(CameraListener listener, int cameraIndex) {
        super(listener, cameraIndex);
    }
}

package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

/**
 * The retouch tools' face detector: the faces of one picture, by their ids.
 */
public class FaceDetectorWrapper {

    private final FaceDetector detector;

    public FaceDetectorWrapper(FaceDetector detector) {
        this.detector = detector;
    }

    public SparseArray<Face> detect(Frame frame) {
        return detector.detect(frame);
    }

    public void release() {
        detector.release();
    }
}

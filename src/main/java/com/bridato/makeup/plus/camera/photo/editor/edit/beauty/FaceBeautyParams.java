package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

/**
 * The points of one face that the retouch tools work on, in the picture's pixels: the face's box,
 * the eyes, the nose base and the mouth corners (null where the detector found none).
 */
public class FaceBeautyParams {

    public final RectF faceBox;
    public PointF leftEye, rightEye, nose, leftMouth, rightMouth;

    /**
     * @param area the part of the picture the face was found in, in the picture's pixels; null when
     *             the face was found in the whole picture
     */
    public FaceBeautyParams(Face face, Bitmap bitmap, RectF area) {
        float dx = area == null ? 0 : area.left;
        float dy = area == null ? 0 : area.top;
        PointF p = face.getPosition();
        faceBox = new RectF(p.x + dx, p.y + dy, p.x + dx + face.getWidth(), p.y + dy + face.getHeight());
        for (Landmark landmark : face.getLandmarks()) {
            PointF at = new PointF(landmark.getPosition().x + dx, landmark.getPosition().y + dy);
            switch (landmark.getType()) {
                case Landmark.LEFT_EYE:
                    leftEye = at;
                    break;
                case Landmark.RIGHT_EYE:
                    rightEye = at;
                    break;
                case Landmark.NOSE_BASE:
                    nose = at;
                    break;
                case Landmark.LEFT_MOUTH:
                    leftMouth = at;
                    break;
                case Landmark.RIGHT_MOUTH:
                    rightMouth = at;
                    break;
                default:
                    break;
            }
        }
    }

    public boolean hasEyes() {
        return leftEye != null && rightEye != null;
    }

    public boolean hasNose() {
        return nose != null;
    }

    public boolean hasMouth() {
        return leftMouth != null && rightMouth != null;
    }

    /** The distance between the eyes, or a third of the face's width without them. */
    public float eyeDistance() {
        return hasEyes() ? (float) Math.hypot(leftEye.x - rightEye.x, leftEye.y - rightEye.y) : faceBox.width() / 3f;
    }

    /** The same face in a copy of the picture scaled by the factor. */
    public FaceBeautyParams scaled(float factor) {
        return new FaceBeautyParams(this, factor);
    }

    private FaceBeautyParams(FaceBeautyParams from, float f) {
        faceBox = new RectF(from.faceBox.left * f, from.faceBox.top * f, from.faceBox.right * f, from.faceBox.bottom * f);
        leftEye = scale(from.leftEye, f);
        rightEye = scale(from.rightEye, f);
        nose = scale(from.nose, f);
        leftMouth = scale(from.leftMouth, f);
        rightMouth = scale(from.rightMouth, f);
    }

    private static PointF scale(PointF p, float f) {
        return p == null ? null : new PointF(p.x * f, p.y * f);
    }
}

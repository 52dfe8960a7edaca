// Stand-in for Google Play services vision (not served here): finds a face as the box of the
// skin-coloured pixels of the picture, when they cover enough of it, and places the eyes, the nose
// base and the mouth corners by the usual proportions inside that box. A picture without enough
// skin-coloured pixels has no face.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    public static final int NO_LANDMARKS = 0;
    public static final int ALL_LANDMARKS = 1;

    // the share of sampled pixels that must be skin-coloured for a face
    private static final float MIN_SKIN_SHARE = 0.02f;

    private final int landmarkType;

    private FaceDetector(int landmarkType) {
        this.landmarkType = landmarkType;
    }

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> faces = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null || bitmap.isRecycled())
            return faces;
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 200);
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        int skin = 0, sampled = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                sampled++;
                if (isSkin(bitmap.getPixel(x, y))) {
                    skin++;
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (skin < sampled * MIN_SKIN_SHARE)
            return faces;
        float width = right - left + step;
        float height = bottom - top + step;
        List<Landmark> landmarks = new ArrayList<>();
        if (landmarkType == ALL_LANDMARKS) {
            // the subject's left eye is on the picture's right
            landmarks.add(new Landmark(new PointF(left + width * 0.70f, top + height * 0.40f), Landmark.LEFT_EYE));
            landmarks.add(new Landmark(new PointF(left + width * 0.30f, top + height * 0.40f), Landmark.RIGHT_EYE));
            landmarks.add(new Landmark(new PointF(left + width * 0.50f, top + height * 0.62f), Landmark.NOSE_BASE));
            landmarks.add(new Landmark(new PointF(left + width * 0.65f, top + height * 0.78f), Landmark.LEFT_MOUTH));
            landmarks.add(new Landmark(new PointF(left + width * 0.35f, top + height * 0.78f), Landmark.RIGHT_MOUTH));
            landmarks.add(new Landmark(new PointF(left + width * 0.50f, top + height * 0.83f), Landmark.BOTTOM_MOUTH));
        }
        faces.put(0, new Face(new PointF(left, top), width, height, landmarks));
        return faces;
    }

    private static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && Math.abs(r - g) > 15;
    }

    public void release() {
    }

    public static class Builder {
        private int landmarkType = NO_LANDMARKS;

        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean tracking) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            this.landmarkType = landmarkType;
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector(landmarkType);
        }
    }
}

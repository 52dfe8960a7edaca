package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.FaceBeautyParams;

/**
 * The retouch tools' warps, on the CPU: each returns a new bitmap in which the pixels within a
 * radius are taken from other places of the source, with a smooth falloff to the edge of the
 * radius, so nothing outside it changes.
 */
public final class FaceWarp {

    private FaceWarp() {
    }

    /** Magnifies (strength > 0) or shrinks (strength < 0) the circle around the centre. */
    public static Bitmap bulge(Bitmap src, float cx, float cy, float radius, float strength) {
        return warp(src, cx, cy, radius, (dx, dy, t, out) -> {
            float k = 1f - strength * (1f - t) * (1f - t);
            out[0] = cx + dx * k;
            out[1] = cy + dy * k;
        });
    }

    /** Pushes the pixels around from towards to, as a finger dragging the picture. */
    public static Bitmap push(Bitmap src, float fromX, float fromY, float toX, float toY, float radius) {
        float mx = toX - fromX;
        float my = toY - fromY;
        return warp(src, toX, toY, radius, (dx, dy, t, out) -> {
            float falloff = (1f - t * t) * (1f - t * t);
            out[0] = toX + dx - mx * falloff;
            out[1] = toY + dy - my * falloff;
        });
    }

    /** Bigger eyes: amount 0..1, balance -1..1 moves the effect to the left or right eye. */
    public static Bitmap bigEyes(Bitmap src, FaceBeautyParams face, float amount, float balance) {
        if (!face.hasEyes() || amount == 0)
            return copy(src);
        float radius = face.eyeDistance() * 0.45f;
        Bitmap one = bulge(src, face.leftEye.x, face.leftEye.y, radius, 0.4f * amount * (1f + balance));
        Bitmap both = bulge(one, face.rightEye.x, face.rightEye.y, radius, 0.4f * amount * (1f - balance));
        one.recycle();
        return both;
    }

    /** A slimmer nose: amount 0..1; balance -1..1 moves the pinch to one side. */
    public static Bitmap slimNose(Bitmap src, FaceBeautyParams face, float amount, float balance) {
        if (!face.hasNose() || amount == 0)
            return copy(src);
        float radius = face.eyeDistance() * 0.5f;
        return bulge(src, face.nose.x + balance * radius * 0.3f, face.nose.y, radius, -0.45f * amount);
    }

    /** Lifts the mouth corners up and out: amount 0..1; balance -1..1 favours one corner. */
    public static Bitmap smile(Bitmap src, FaceBeautyParams face, float amount, float balance) {
        if (!face.hasMouth() || amount == 0)
            return copy(src);
        float width = Math.abs(face.leftMouth.x - face.rightMouth.x);
        Bitmap one = liftCorner(src, face.leftMouth, face.rightMouth, width, amount * (1f + balance));
        Bitmap both = liftCorner(one, face.rightMouth, face.leftMouth, width, amount * (1f - balance));
        one.recycle();
        return both;
    }

    private static Bitmap liftCorner(Bitmap src, PointF corner, PointF other, float width, float amount) {
        float outward = Math.signum(corner.x - other.x);
        return push(src, corner.x, corner.y, corner.x + outward * width * 0.06f * amount,
                corner.y - width * 0.15f * amount, width * 0.5f);
    }

    /** A slimmer jaw: both cheeks pushed in, amount 0..1; balance -1..1 favours the left or the right cheek, as the eyes. */
    public static Bitmap slimFace(Bitmap src, FaceBeautyParams face, float amount, float balance) {
        if (amount == 0)
            return copy(src);
        float w = face.faceBox.width();
        float y = face.faceBox.top + face.faceBox.height() * 0.72f;
        float shift = w * 0.08f * amount;
        float radius = w * 0.3f;
        float left = face.faceBox.left + w * 0.1f;
        float right = face.faceBox.right - w * 0.1f;
        Bitmap one = push(src, left, y, left + shift * (1f - balance), y, radius);
        Bitmap both = push(one, right, y, right - shift * (1f + balance), y, radius);
        one.recycle();
        return both;
    }

    /**
     * Narrows (amount > 0) the horizontal band of rows between top and bottom towards its middle
     * column, most at the band's middle row; balance -1..1 moves the middle sideways.
     */
    public static Bitmap pinchBand(Bitmap src, float top, float bottom, float amount, float balance) {
        float cy = (top + bottom) / 2f;
        float halfHeight = (bottom - top) / 2f;
        float cx = src.getWidth() / 2f * (1f + balance * 0.2f);
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = in.clone();
        for (int y = Math.max(0, (int) top); y <= Math.min(h - 1, (int) bottom); y++) {
            float t = Math.abs(y - cy) / halfHeight;
            if (t >= 1f)
                continue;
            float k = 1f + amount * 0.25f * (1f - t * t);
            for (int x = 0; x < w; x++)
                out[y * w + x] = sample(in, w, h, cx + (x - cx) * k, y);
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** The rows between top and bottom stretched by extra rows; the rows outside kept as they are. */
    public static Bitmap stretchBand(Bitmap src, int top, int bottom, int extra) {
        int w = src.getWidth(), h = src.getHeight();
        top = Math.max(0, Math.min(h, top));
        bottom = Math.max(top, Math.min(h, bottom));
        Bitmap result = Bitmap.createBitmap(w, h + extra, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(result);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, new android.graphics.Rect(0, 0, w, top), new android.graphics.Rect(0, 0, w, top), null);
        canvas.drawBitmap(src, new android.graphics.Rect(0, top, w, bottom), new android.graphics.Rect(0, top, w, bottom + extra), paint);
        canvas.drawBitmap(src, new android.graphics.Rect(0, bottom, w, h), new android.graphics.Rect(0, bottom + extra, w, h + extra), null);
        return result;
    }

    public static Bitmap copy(Bitmap src) {
        return src.copy(Bitmap.Config.ARGB_8888, true);
    }

    private interface Mapping {
        /** Where the pixel at offset (dx, dy) from the centre, at t = distance / radius, comes from. */
        void source(float dx, float dy, float t, float[] out);
    }

    private static Bitmap warp(Bitmap src, float cx, float cy, float radius, Mapping mapping) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = in.clone();
        float[] at = new float[2];
        int x0 = Math.max(0, (int) (cx - radius)), x1 = Math.min(w - 1, (int) (cx + radius));
        int y0 = Math.max(0, (int) (cy - radius)), y1 = Math.min(h - 1, (int) (cy + radius));
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                float dx = x - cx, dy = y - cy;
                float t = (float) Math.sqrt(dx * dx + dy * dy) / radius;
                if (t >= 1f)
                    continue;
                mapping.source(dx, dy, t, at);
                out[y * w + x] = sample(in, w, h, at[0], at[1]);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /** Bilinear sample, clamped to the picture. */
    static int sample(int[] pixels, int w, int h, float x, float y) {
        x = Math.max(0, Math.min(w - 1, x));
        y = Math.max(0, Math.min(h - 1, y));
        int xi = (int) x, yi = (int) y;
        int xn = Math.min(w - 1, xi + 1), yn = Math.min(h - 1, yi + 1);
        float fx = x - xi, fy = y - yi;
        int a = pixels[yi * w + xi], b = pixels[yi * w + xn], c = pixels[yn * w + xi], d = pixels[yn * w + xn];
        int result = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            float top = ((a >>> shift) & 0xff) * (1 - fx) + ((b >>> shift) & 0xff) * fx;
            float bottom = ((c >>> shift) & 0xff) * (1 - fx) + ((d >>> shift) & 0xff) * fx;
            result |= (Math.round(top * (1 - fy) + bottom * fy) & 0xff) << shift;
        }
        return result;
    }
}

package com.joeware.android.jni;

import android.graphics.Bitmap;

/**
 * The image library's pixel work in plain Java: it takes a copy of a bitmap's pixels, turns,
 * flips and resizes them, and hands back a new bitmap. Also turns NV21 camera frames into ARGB
 * pixels and finds corner-like feature points in them.
 */
public class ImageNativeLibrary {

    public enum InterpolationMode {
        BilinearInterpolation
    }

    private int[] pixels;
    private int width;
    private int height;

    /** Copies the pixels: the bitmap may be recycled afterwards. */
    public ImageNativeLibrary(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** Turns the image a quarter clockwise. */
    public void rotate90() {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                out[x * height + (height - 1 - y)] = pixels[y * width + x];
        swapSize(out);
    }

    public void rotate180() {
        int[] out = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++)
            out[pixels.length - 1 - i] = pixels[i];
        pixels = out;
    }

    /** Turns the image a quarter counter-clockwise. */
    public void rotate270() {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                out[(width - 1 - x) * height + y] = pixels[y * width + x];
        swapSize(out);
    }

    private void swapSize(int[] out) {
        int w = width;
        width = height;
        height = w;
        pixels = out;
    }

    /** Mirrors left and right. */
    public void flipHorizontal() {
        for (int y = 0; y < height; y++)
            for (int x = 0, row = y * width; x < width / 2; x++) {
                int t = pixels[row + x];
                pixels[row + x] = pixels[row + width - 1 - x];
                pixels[row + width - 1 - x] = t;
            }
    }

    /** Mirrors top and bottom. */
    public void flipVertical() {
        int[] row = new int[width];
        for (int y = 0; y < height / 2; y++) {
            int top = y * width, bottom = (height - 1 - y) * width;
            System.arraycopy(pixels, top, row, 0, width);
            System.arraycopy(pixels, bottom, pixels, top, width);
            System.arraycopy(row, 0, pixels, bottom, width);
        }
    }

    /** Scales the image to the new size, blending the four nearest pixels. */
    public void resize(int newWidth, int newHeight, InterpolationMode mode) {
        int[] out = new int[newWidth * newHeight];
        float sx = newWidth > 1 ? (float) (width - 1) / (newWidth - 1) : 0;
        float sy = newHeight > 1 ? (float) (height - 1) / (newHeight - 1) : 0;
        for (int y = 0; y < newHeight; y++) {
            float fy = y * sy;
            int y0 = (int) fy, y1 = Math.min(y0 + 1, height - 1);
            float wy = fy - y0;
            for (int x = 0; x < newWidth; x++) {
                float fx = x * sx;
                int x0 = (int) fx, x1 = Math.min(x0 + 1, width - 1);
                float wx = fx - x0;
                int p00 = pixels[y0 * width + x0], p01 = pixels[y0 * width + x1];
                int p10 = pixels[y1 * width + x0], p11 = pixels[y1 * width + x1];
                int argb = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    float top = ((p00 >>> shift) & 0xFF) * (1 - wx) + ((p01 >>> shift) & 0xFF) * wx;
                    float bottom = ((p10 >>> shift) & 0xFF) * (1 - wx) + ((p11 >>> shift) & 0xFF) * wx;
                    argb |= (Math.round(top * (1 - wy) + bottom * wy) & 0xFF) << shift;
                }
                out[y * newWidth + x] = argb;
            }
        }
        pixels = out;
        width = newWidth;
        height = newHeight;
    }

    /** A new bitmap of the pixels, which its caller may draw on. */
    public Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** The bitmap, after which this library holds no pixels. */
    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = getBitmap();
        pixels = null;
        return bitmap;
    }

    /**
     * Converts an NV21 frame into ARGB pixels (when argb has room) and writes up to maxPoints
     * feature points as x,y pairs into points: pixels whose brightness differs from the eight
     * pixels three steps around them by more than threshold in total. Unused slots keep their value.
     */
    public static void nv21ToRgbaNeon(byte[] nv21, int width, int height, int[] argb, int[] points,
                                      int maxPoints, int threshold) {
        if (argb != null && argb.length >= width * height) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = Math.max(0, (nv21[y * width + x] & 0xFF) - 16);
                    int uv = width * height + (y >> 1) * width + (x & ~1);
                    int v = (nv21[uv] & 0xFF) - 128, u = (nv21[uv + 1] & 0xFF) - 128;
                    int y1192 = 1192 * luma;
                    int r = clamp((y1192 + 1634 * v) >> 10);
                    int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                    int b = clamp((y1192 + 2066 * u) >> 10);
                    argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
                }
            }
        }
        if (points == null)
            return;
        int found = 0, limit = Math.min(maxPoints, points.length / 2);
        int[][] ring = {{-3, 0}, {3, 0}, {0, -3}, {0, 3}, {-3, -3}, {3, 3}, {-3, 3}, {3, -3}};
        for (int y = 3; y < height - 3 && found < limit; y++) {
            for (int x = 3; x < width - 3 && found < limit; x++) {
                int centre = nv21[y * width + x] & 0xFF, score = 0;
                for (int[] d : ring)
                    score += Math.abs((nv21[(y + d[1]) * width + x + d[0]] & 0xFF) - centre);
                if (score > threshold) {
                    points[found * 2] = x;
                    points[found * 2 + 1] = y;
                    found++;
                    x += 3;
                }
            }
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}

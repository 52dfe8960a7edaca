/*
 * Robolectric tests of ImageNativeLibrary's pixel transforms and NV21 conversion. Each pixel value
 * in the small 3 × 2 image is different, so every expected array shows exactly where each source
 * pixel ends up after a turn or flip. Bilinear resizing is checked against a blend computed by
 * hand, and the NV21 test checks both colour conversion and the positions reported in the points
 * array.
 */
package com.joeware.android.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageNativeLibraryTest {

    /**
     * Opaque, different values that label the six positions.
     */
    private static final int A = 0xFF000001, B = 0xFF000002, C = 0xFF000003, D = 0xFF000004, E = 0xFF000005, F = 0xFF000006;

    // 3 wide, 2 high:  A B C
    //                  D E F
    private static Bitmap image() {
        // createBitmap fills row by row, so index = y × 3 + x.
        return Bitmap.createBitmap(new int[]{A, B, C, D, E, F}, 3, 2, Bitmap.Config.ARGB_8888);
    }

    /**
     * Reads the bitmap back row by row, in the same order as image().
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] out = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }

    @Test
    public void turnsAndFlipsToTheRightPixels() {
        Bitmap source = image();
        ImageNativeLibrary lib = new ImageNativeLibrary(source);
        // The source is recycled right away, so the later checks show the library works on its own
        // copy of the pixels.
        source.recycle();
        lib.rotate90();
        Bitmap turned = lib.getBitmap();
        assertEquals(2, turned.getWidth());
        assertEquals(3, turned.getHeight());
        // A clockwise quarter turn: the bottom-left pixel D becomes the top-left one, and width
        // and height swap to 2 × 3.
        assertArrayEquals(new int[]{D, A, E, B, F, C}, pixels(turned));

        lib.rotate270();
        // A 270° turn after a 90° turn brings back the starting layout.
        assertArrayEquals(new int[]{A, B, C, D, E, F}, pixels(lib.getBitmap()));
        lib.rotate180();
        // A half turn reverses the whole array.
        assertArrayEquals(new int[]{F, E, D, C, B, A}, pixels(lib.getBitmap()));

        ImageNativeLibrary flip = new ImageNativeLibrary(image());
        flip.flipHorizontal();
        // A horizontal flip reverses each row.
        assertArrayEquals(new int[]{C, B, A, F, E, D}, pixels(flip.getBitmap()));
        flip.flipVertical();
        // A vertical flip then swaps the rows, so both flips together equal a half turn.
        assertArrayEquals(new int[]{F, E, D, C, B, A}, pixels(flip.getBitmapAndFree()));
    }

    @Test
    public void bilinearResizeBlendsNeighbours() {
        // Black next to grey 0xC8 (200 per channel).
        Bitmap source = Bitmap.createBitmap(new int[]{0xFF000000, 0xFFC8C8C8}, 2, 1, Bitmap.Config.ARGB_8888);
        ImageNativeLibrary lib = new ImageNativeLibrary(source);
        lib.resize(3, 2, ImageNativeLibrary.InterpolationMode.BilinearInterpolation);
        Bitmap out = lib.getBitmapAndFree();
        assertEquals(3, out.getWidth());
        assertEquals(2, out.getHeight());
        // The middle column is the halfway blend, 0x64 (100); the ends keep their source pixels,
        // and the two output rows match because the source has one row.
        assertArrayEquals(new int[]{0xFF000000, 0xFF646464, 0xFFC8C8C8, 0xFF000000, 0xFF646464, 0xFFC8C8C8}, pixels(out));
    }

    @Test
    public void nv21FrameBecomesArgbAndItsCornersArePoints() {
        int w = 8, h = 8;
        // NV21 is a full-size Y plane followed by a half-size interleaved chroma plane: 8 × 8 × 3
        // / 2 = 96 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the output is grey.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < w * h; i++)
            nv21[i] = (byte) 16;
        // One bright pixel at column 4, row 4.
        nv21[4 * w + 4] = (byte) 255;
        int[] argb = new int[w * h];
        int[] points = {-1, -1, -1, -1};
        ImageNativeLibrary.nv21ToRgbaNeon(nv21, w, h, argb, points, 2, 500);
        assertEquals(0xFF000000, argb[0]);
        assertEquals(0xFFFFFFFF, argb[4 * w + 4]);
        // The bright pixel's column and row fill the first two slots; the last two stay −1.
        assertArrayEquals(new int[]{4, 4, -1, -1}, points);
    }
}

package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * Test helpers for the retouch views: a view's picture as its tool would apply it, the pixels two
 * pictures differ in, a drag.
 */
public final class RetouchViews {

    private RetouchViews() {
    }

    public static Bitmap saved(BeautyImageView view, Bitmap full) {
        return view.saveBitmap(full).blockingGet();
    }

    /** The box of the pixels that differ between the two pictures, empty when none does. */
    public static Rect changed(Bitmap before, Bitmap after) {
        Rect box = new Rect();
        for (int y = 0; y < before.getHeight(); y++)
            for (int x = 0; x < before.getWidth(); x++)
                if (before.getPixel(x, y) != after.getPixel(x, y))
                    box.union(new Rect(x, y, x + 1, y + 1));
        return box;
    }

    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}

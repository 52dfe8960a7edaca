package com.bridato.makeup.plus.camera.photo.editor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;

import java.util.List;

/**
 * Test helpers for the retouch views: a tool that records what its view tells it, a view shown at
 * a fixed size, its picture as the tool would apply it, the pixels two pictures differ in, a drag.
 */
public final class RetouchViews {

    private RetouchViews() {
    }

    /** A tool that records the view's calls by name. */
    public static BeautyCallback recordingTool(List<String> heard) {
        return new BeautyCallback() {
            @Override public void onBeautyChanged(int level1, int level2) { }
            @Override public void onBeautyChanged(int level1, int level2, int level3, int level4) { }
            @Override public void onBeautyStart() { }
            @Override public void onBeautyEnd() { }
            @Override public void onBeautyReset() { }
            @Override public void setupSeekBar(int max, int defaultProgress) { heard.add("ready"); }
            @Override public void setupSeekBars(int max, int start) { heard.add("ready"); }
            @Override public void initSeekBars(int iconRes, int max) { heard.add("ready"); }
            @Override public void onSeekBarsReleased(int a, int b, int c, int d) { heard.add("done"); }
            @Override public void onSaveDone(int a, int b, int c, int d) { heard.add("done"); }
            @Override public void onImageSizeChanged(int width, int height) { heard.add("sized " + width + "x" + height); }
            @Override public void updateUndoRedoButtons() { heard.add("undo state"); }
        };
    }

    public static <T extends BeautyImageView> T show(AppCompatActivity activity, T view, int size) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(size, size));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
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

/*
 * Robolectric tests of StartPointSeekBar and NumberSeekbar driven by real touch events. Each bar
 * is laid out at 200 × 40 pixels, so its value maps linearly from x: value = min + x / 200 × (max
 * − min). The tests check the listener's reports, clamping outside the bar, and NumberSeekbar's
 * snapping to its named zero.
 */
package com.elvaren.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridato.makeup.plus.camera.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekBarTest {

    /**
     * Builds the attributes that set the bar's range.
     */
    private static AttributeSet range(String min, String max) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minValue, min)
                .addAttribute(R.attr.maxValue, max)
                .build();
    }

    private static void layout(View bar) {
        // EXACTLY specs fix the bar at 200 × 40 regardless of its parent, so touch x converts to
        // value in a known way.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 40);
    }

    private static void touch(View bar, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // y = 20 is the vertical middle of the 40-pixel bar.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, 20, 0);
        bar.dispatchTouchEvent(e);
        // MotionEvent.obtain takes from a pool, so the event is given back after dispatch.
        e.recycle();
    }

    @Test
    public void dragLeftOfTheStartPointIsNegativeAndRightIsPositive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StartPointSeekBar bar = new StartPointSeekBar(activity, range("-100", "100"));
        activity.setContentView(bar);
        layout(bar);
        List<String> heard = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(StartPointSeekBar b, double value) {
                heard.add(String.valueOf(Math.round(value)));
            }

            @Override
            public void onStopTrackingTouch(StartPointSeekBar b) {
                heard.add("stop");
            }
        });
        // The bar starts at its start point, 0.
        assertEquals(0.0, bar.getProgress(), 0.0);

        // x = 150 gives −100 + 150 / 200 × 200 = 50.
        touch(bar, MotionEvent.ACTION_DOWN, 150);
        // x = 20 gives −100 + 20 = −80, to the left of the start point.
        touch(bar, MotionEvent.ACTION_MOVE, 20);
        // x = 300 lies beyond the 200-pixel bar, so the value is clamped to the maximum, 100, and
        // lifting reports stop.
        touch(bar, MotionEvent.ACTION_UP, 300);
        assertEquals(List.of("50", "-80", "100", "stop"), heard);
    }

    @Test
    public void numberSeekbarSnapsToItsNamedZero() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberSeekbar bar = new NumberSeekbar(activity, range("-50", "50"));
        activity.setContentView(bar);
        layout(bar);
        bar.setZero("OFF");
        bar.setSuffix("%");
        bar.setMagnetic(true);

        // x = 180 gives −50 + 180 / 200 × 100 = 40, shown with the "%" suffix.
        touch(bar, MotionEvent.ACTION_DOWN, 180);
        assertEquals("40%", bar.getValueText());
        // x = 104 gives −50 + 52 = 2, which the magnetic bar is expected to pull to 0.
        touch(bar, MotionEvent.ACTION_MOVE, 104);
        assertEquals(0.0, bar.getProgress(), 0.0);
        // At 0 the bar shows the zero label instead of a number.
        assertEquals("OFF", bar.getValueText());
        // x = 40 gives −50 + 20 = −30, so the value is negative once the bar is past the zero.
        touch(bar, MotionEvent.ACTION_UP, 40);
        assertTrue(bar.getProgress() < 0);
    }
}

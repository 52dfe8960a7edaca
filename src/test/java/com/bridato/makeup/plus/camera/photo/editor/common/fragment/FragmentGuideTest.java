/*
 * Drives the guide fragment in a bare Robolectric activity through two camera filter steps. It is
 * added to a container with the guide area's id, and its text is read. The activity then goes to
 * the background and back, and two dismiss calls first move the guide to the second step and then
 * remove it. The finish listener's calls are collected in a list, so their values can be checked
 * in order.
 */
package com.bridato.makeup.plus.camera.photo.editor.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridato.makeup.plus.camera.photo.editor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentGuideTest {

    // The guide's hand animations loop for ever, so the main looper runs a bounded number of tasks.
    private static void idle() {
        // At most 400 tasks run, because an animation that re-posts itself would keep the looper
        // busy for ever; the loop stops early once the queue is empty.
        for (int i = 0; i < 400 && !shadowOf(Looper.getMainLooper()).isIdle(); i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
    }

    @Test
    public void guideShowsItsStepsAndClosesAfterTheLast() {
        // setup() takes the activity through create, start and resume, so a fragment can be
        // committed at once.
        org.robolectric.android.controller.ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = screen.get();
        FrameLayout container = new FrameLayout(activity);
        // The guide is added under this id below, so the container must carry it before commitNow.
        container.setId(R.id.ly_guide_area);
        activity.setContentView(container);

        List<Boolean> finished = new ArrayList<>();
        FragmentGuide guide = FragmentGuide.newInstance();
        guide.setGuideState(FragmentGuide.GuideState.CAMERA_SWITCH_FILTER);
        // Each call of the listener appends its boolean, keeping the order of the calls.
        guide.setFinishListener(finished::add);
        // commitNow runs the transaction at once, so the guide's view exists when it is looked up
        // after idle.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.ly_guide_area, guide, FragmentGuide.TAG).commitNow();
        idle();
        TextView text = guide.getView().findViewById(R.id.tv_guide);
        assertEquals("Swipe left or right to change the filter", text.getText().toString());

        // away and back, then the first step leads to the second, which fades in
        screen.pause().stop().restart().start().resume();
        // The first step is not the last, so dismiss answers false and the guide stays to show the
        // next step.
        assertFalse(guide.dismiss());
        idle();
        assertEquals(FragmentGuide.GuideState.CAMERA_SHOW_FILTER, guide.getGuideState());
        assertEquals("Swipe up to see all filters", text.getText().toString());
        // An alpha of exactly 1 means the fade-in has run to its end.
        assertEquals(1f, guide.getView().getAlpha(), 0f);

        // the last step closes the guide
        guide.setSucceeded(true);
        // After the step is marked as succeeded, dismiss answers true.
        assertTrue(guide.dismiss());
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentGuide.TAG));
        // The first dismiss passes false to the listener, and the one that closes the guide passes
        // true.
        assertEquals(List.of(false, true), finished);
    }
}

/*
 * Exercises FilterExActivity under Robolectric, with RxJava's io and computation schedulers
 * swapped for trampoline so background work runs inline; resetSchedulers restores them after each
 * test. The first test subscribes to CameraSessionEvent on the EventBus before the activity exists
 * and records each session. It then taps the first filter row and checks the events, the surface
 * shader following each one, a stored preference flag and cancel finishing the screen. The second
 * recreates the activity and checks that exactly one FragmentFilterExperience remains and cancel
 * still closes it.
 */
package com.bridato.makeup.plus.camera.photo.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraEvents;
import com.bridato.makeup.plus.camera.photo.editor.edit.FragmentFilterExperience;
import com.elvaren.android.engine.view.GLTextureBase;
import com.elvaren.base.util.EventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Robolectric run real Android graphics code instead of no-op shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterExActivityTest {

    @After
    public void resetSchedulers() {
        // Without the reset the trampoline handlers would stay set for later tests in the same
        // JVM.
        RxJavaPlugins.reset();
    }

    @Test
    public void triesAFilterOnTheSamplePictureAndCloses() {
        // Trampoline runs scheduled work on the calling thread at once, so filter loading
        // completes inside setup and the looper idle.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        List<CameraEvents.CameraSessionEvent> sessions = new ArrayList<>();
        // Subscribing before the activity is built is what lets the event posted during set-up be
        // recorded.
        Disposable subscription = EventBus.getInstance().subscribe(CameraEvents.CameraSessionEvent.class, sessions::add);

        ActivityController<FilterExActivity> controller = Robolectric.buildActivity(FilterExActivity.class).setup();
        FilterExActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentFilterExperience experience = (FragmentFilterExperience) activity.getSupportFragmentManager()
                .findFragmentByTag(FragmentFilterExperience.DEFAULT_TAG);
        assertNotNull(experience);
        // The flag defaults to false in this read, so true proves the screen stored it.
        assertTrue(activity.getSharedPreferences(com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.prefName, 0)
                .getBoolean("isFilterEx", false));

        GLTextureBase surface = activity.findViewById(R.id.surfaceView);
        // The surface's shader must be the very filter object carried by the first session event.
        assertEquals(sessions.get(0).getFilter(), surface.getShader());
        RecyclerView strip = activity.findViewById(R.id.rv_filter);
        View firstFilter = null;
        // Walks the attached rows until one holds a btn_filter view; rows without it return null
        // and the search goes on.
        for (int i = 0; i < strip.getChildCount() && firstFilter == null; i++)
            firstFilter = strip.getChildAt(i).findViewById(R.id.btn_filter);
        assertNotNull(firstFilter);
        firstFilter.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the start filter (the default id 10003 on a first run), then the tapped one
        assertEquals(2, sessions.size());
        assertEquals(10003, sessions.get(0).getItem().getId());
        // The first row is Original, so the tap posts the Original session.
        assertEquals("Original", sessions.get(1).getItem().getName());
        assertEquals(sessions.get(1).getFilter(), surface.getShader());
        // Disposing stops later posts from reaching the list.
        subscription.dispose();

        activity.findViewById(R.id.btn_edit_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTheDeviceTurnsOneTryOutShowsAndCancelStillCloses() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        ActivityController<FilterExActivity> controller = Robolectric.buildActivity(FilterExActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity as a rotation does; the fragment manager
        // restores the try-out fragment, so the screen must not add a second one.
        FilterExActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int tryOuts = 0;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof FragmentFilterExperience)
                tryOuts++;
        assertEquals(1, tryOuts);
        activity.findViewById(R.id.btn_edit_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}

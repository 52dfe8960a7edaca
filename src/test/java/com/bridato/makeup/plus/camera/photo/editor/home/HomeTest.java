/*
 * Drives the launcher and home activities and checks where each action leads: the next started
 * intent, dialogs, fragments and stored preferences. setUp sends RxJava's io and computation work
 * to the trampoline, so background loads run on the test thread. home builds the activity and
 * idles it through CameraTest.idle before any check. Preferences are written through prefs into
 * AppSettings.prefName before an activity starts. forget nulls process-wide static instances by
 * reflection, so one test's application or screen size does not carry into another.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

import static com.bridato.makeup.plus.camera.photo.editor.camera.CameraTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.ActivityCamera;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher, the home screen and where its entries lead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @org.junit.Before
    public void setUp() {
        // Trampoline runs io and computation work synchronously where it is subscribed, so idling
        // the main looper is enough for loads to finish.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefName, 0).edit();
    }

    /** Drops a process-wide instance made with an earlier test's application. */
    public static void forget(Class<?> owner, String field) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on owner itself, and set with a null
        // receiver works only for a static field.
        java.lang.reflect.Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static Intent launched(android.app.Activity from) {
        // Pops the next intent started from that activity, or null when none is pending, so each
        // call consumes one start.
        return shadowOf(from).getNextStartedActivity();
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idles with 2000 through CameraTest.idle, so home's posted start-up work has run before
        // the caller looks at it.
        idle(2000);
        return home;
    }

    @Test
    public void theLauncherOpensHomeWhichListsItsFeatures() {
        // A MAIN launcher intent makes the launcher start home and finish itself, as the next two
        // assertions check.
        ActivityCamera launcher = Robolectric.buildActivity(ActivityCamera.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(500);
        Intent next = launched(launcher);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        HomeActivity home = home();
        RecyclerView features = home.findViewById(R.id.recycler_view);
        assertTrue(features.getAdapter().getItemCount() > 0);
        assertNotNull(home.findViewById(R.id.btn_camera));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
    public void aStoredMinimumVersionAboveTheAppsAsksForTheUpdate() throws ReflectiveOperationException {
        // the screen measures for this phone, not for an earlier test's screen, nor a later test for this one
        forgetTheScreen();
        try {
            // Integer.MAX_VALUE as the stored minimum lies above any app version, so the launcher
            // shows the update dialog instead of starting an activity.
            prefs().putInt("forceMinimumVersion", Integer.MAX_VALUE).commit();
            ActivityCamera launcher = Robolectric.buildActivity(ActivityCamera.class).setup().get();
            idle(500);
            assertNull(launched(launcher));
            android.app.Dialog update = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            // the dialog's frame is as tall as the screen's content area, so its message and buttons show
            idle(100);
            // The button row is the positive button's parent. A positive height and a bottom no
            // lower than ly_dialog's height mean the buttons sit inside the dialog frame.
            View buttons = (View) update.findViewById(R.id.btn_posi).getParent();
            assertTrue(buttons.getHeight() > 0);
            assertTrue(buttons.getBottom() <= update.findViewById(R.id.ly_dialog).getHeight());
        } finally {
            // Resetting again in finally keeps this test's w360dp-h740dp screen out of later
            // tests, even when an assertion fails.
            forgetTheScreen();
        }
    }

    /**
     * Clears both cached screen singletons: CameraLayoutManager.instance2 and
     * DisplayHelper.instance.
     */
    public static void forgetTheScreen() throws ReflectiveOperationException {
        forget(com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager.class, "instance2");
        forget(com.elvaren.base.display.DisplayHelper.class, "instance");
    }

    @Test
    public void aMarketExtraOpensThatAppsStorePage() {
        ActivityCamera launcher = Robolectric.buildActivity(ActivityCamera.class,
                new Intent().putExtra("market", "com.example.gallery")).setup().get();
        idle(500);
        // not installed here, so its store page
        Intent store = launched(launcher);
        // The extra's package name becomes the id of the market details URI, and the launcher
        // finishes after starting it.
        assertEquals("market://details?id=com.example.gallery", store.getDataString());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void eachEntryOpensItsScreenOnceItsPermissionsAreGranted() {
        // Granting camera and storage permissions up front lets each button start its screen
        // directly, with no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        // Discards any start made while home came up, so the next launched call returns the
        // gallery click's intent.
        launched(home);
        home.findViewById(R.id.btn_gallery).performClick();
        idle(500);
        assertEquals(ActivityAlbum.class.getName(), launched(home).getComponent().getClassName());
        home.findViewById(R.id.btn_camera).performClick();
        idle(500);
        assertEquals(CameraActivity.class.getName(), launched(home).getComponent().getClassName());

        // the editors open the album at their tool
        int[][] editors = {{R.id.btn_beauty, 100}, {R.id.btn_body, 112}, {R.id.btn_filter, 200}};
        for (int[] editor : editors) {
            home.findViewById(editor[0]).performClick();
            idle(500);
            Intent album = launched(home);
            assertEquals(ActivityAlbum.class.getName(), album.getComponent().getClassName());
            assertEquals(editor[1], album.getIntExtra("navigation", -1));
        }
        RecyclerView features = home.findViewById(R.id.recycler_view);
        // Measuring and laying out the list at 320 by 2000 px creates its children, so
        // getChildAt(1) below has a view to click.
        features.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        features.layout(0, 0, 320, 2000);
        // the curation header: its filter's download first, then the camera with that filter
        home.findViewById(R.id.view_click).performClick();
        // After the first click, 3000 ms of idling still launches nothing. The second click opens
        // the camera with manualFilter 10004.
        idle(3000);
        assertNull(launched(home));
        home.findViewById(R.id.view_click).performClick();
        idle(3000);
        Intent withFilter = launched(home);
        assertEquals(CameraActivity.class.getName(), withFilter.getComponent().getClassName());
        assertEquals(10004, withFilter.getIntExtra("manualFilter", -1));

        // a feature of the list opens the album at that feature
        features.getChildAt(1).performClick();
        idle(500);
        Intent feature = launched(home);
        assertEquals(ActivityAlbum.class.getName(), feature.getComponent().getClassName());
        // The check only asks for a navigation above 100, the value the beauty button sends.
        assertTrue(feature.getIntExtra("navigation", -1) > 100);
    }

    @Test
    public void startAtCameraOpensTheCameraFirst() {
        // With isStartAtCamera stored, home starts the camera by itself and does not finish.
        prefs().putBoolean("isStartAtCamera", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        assertEquals(CameraActivity.class.getName(), launched(home).getComponent().getClassName());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void theCamerasErrorReplyIsShownOnHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        home.findViewById(R.id.btn_camera).performClick();
        idle(500);
        // The camera is started for a result. receiveResult replies with result code 2001 and a
        // msg extra, and home shows that text in its toast layout.
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(camera, 2001, new Intent().putExtra("msg", "The camera could not start."));
        idle(500);
        android.widget.TextView toast = home.findViewById(R.id.toast_tv);
        assertEquals("The camera could not start.", toast.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_toast).getVisibility());
    }

    @Test
    public void backAsksBeforeExiting() {
        HomeActivity home = home();
        // A back press adds the exit prompt under ExitFragment.TAG instead of finishing home.
        home.onBackPressed();
        idle(500);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(ExitFragment.TAG));
    }

    @Test
    public void theCurationVideoIsDownloadedOnceFromTheConfiguredServerThenPlays() throws Exception {
        // Eight fixed bytes the server returns as the file; the cached copy must have the same
        // length.
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        java.util.concurrent.atomic.AtomicInteger requests = new java.util.concurrent.atomic.AtomicInteger();
        // Port 0 takes a free local port. The handler counts every request, serves the bytes only
        // at /spring.mp4, and answers any other path with 404 and no body (length -1).
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean known = exchange.getRequestURI().getPath().equals("/spring.mp4");
            exchange.sendResponseHeaders(known ? 200 : 404, known ? video.length : -1);
            if (known)
                exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        try {
            // Points curationServer at the local server, so the fileName from the stored curation
            // data is requested there.
            AppSettings.curationServer = "http://localhost:" + server.getAddress().getPort() + "/";
            prefs().putString("pref_home_curation_data",
                    "{\"fileName\":\"spring.mp4\",\"title\":\"Spring\",\"subTitle\":\"New looks\",\"naviCode\":\"101\"}").commit();
            java.io.File cached = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "spring.mp4");

            home();
            // Polls up to 100 rounds. Each round sleeps 50 ms so the download gets real time, then
            // idles 250 ms so the main looper handles its result.
            for (int i = 0; i < 100 && !cached.exists(); i++) {
                Thread.sleep(50);
                idle(250);
            }
            assertEquals(video.length, cached.length());

            // the next start plays it from the cache, without asking again
            HomeActivity again = home();
            assertEquals("Spring", ((android.widget.TextView) again.findViewById(R.id.tv_title)).getText().toString());
            // One request in total shows that the second home took the file from the cache.
            assertEquals(1, requests.get());

            // a video the server does not have: the one shown before stands in
            prefs().putString("pref_home_curation_data",
                    "{\"fileName\":\"missing.mp4\",\"title\":\"Gone\",\"subTitle\":\"Nothing\",\"naviCode\":\"101\"}").commit();
            HomeActivity third = home();
            // Waits up to 20 rounds for the second request, the one for missing.mp4, to reach the
            // server.
            for (int i = 0; i < 20 && requests.get() < 2; i++) {
                Thread.sleep(50);
                idle(250);
            }
            assertEquals(2, requests.get());
            assertTrue(!new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.mp4").exists());
            assertEquals("Spring", ((android.widget.TextView) third.findViewById(R.id.tv_title)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void whereConsentIsRequiredThePrivacyScreenShowsUntilAgreed() {
        java.util.Locale before = java.util.Locale.getDefault();
        // With Germany as the default locale, home shows the consent fragment in frame_event;
        // finally restores the earlier locale.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            HomeActivity home = home();
            androidx.fragment.app.Fragment privacy = home.getSupportFragmentManager().findFragmentById(R.id.frame_event);
            assertTrue(privacy instanceof com.bridato.makeup.plus.camera.photo.editor.camera.CandyEUGDPRFragment);
            // it lies over home: a finger on home's camera button opens nothing
            Object asked = shadowOf(home).getLastRequestedPermission();
            while (launched(home) != null) ;
            View camera = home.findViewById(R.id.btn_camera);
            int[] at = new int[2];
            camera.getLocationInWindow(at);
            // A down and an up, 10 px inside the camera button's window position, travel through
            // the view tree as a real tap would, unlike performClick, so the view lying over home
            // receives them.
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
                home.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10, 0));
            idle(500);
            assertEquals(asked, shadowOf(home).getLastRequestedPermission());
            assertNull(launched(home));
            privacy.getView().findViewById(R.id.btn_agree).performClick();
            idle(1000);
            // Agreeing stores isPrivacyAgree_r as true and removes the fragment from frame_event.
            assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefName, 0).getBoolean("isPrivacyAgree_r", false));
            assertNull(home.getSupportFragmentManager().findFragmentById(R.id.frame_event));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void withTheCameraDeniedHomeExplainsAndStays() {
        // Only the storage permissions are granted, so the camera click must request CAMERA alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        home.findViewById(R.id.btn_camera).performClick();
        idle(500);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(java.util.Collections.singletonList(Manifest.permission.CAMERA), java.util.Arrays.asList(asked.requestedPermissions));
        launched(home); // the system's permission screen

        // the user says no, for good: the camera does not open, a dialog explains, home stays
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idle(500);
        assertNull(launched(home));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!home.isFinishing());
    }
}

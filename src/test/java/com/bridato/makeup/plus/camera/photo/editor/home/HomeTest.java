package com.bridato.makeup.plus.camera.photo.editor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.ActivityCamera;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;

import java.time.Duration;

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
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 250)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static android.content.SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefName, 0).edit();
    }

    private static Intent launched(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(2000);
        return home;
    }

    @Test
    public void theLauncherOpensHomeWhichListsItsFeatures() {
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
    public void aStoredMinimumVersionAboveTheAppsAsksForTheUpdate() {
        prefs().putInt("forceMinimumVersion", Integer.MAX_VALUE).commit();
        ActivityCamera launcher = Robolectric.buildActivity(ActivityCamera.class).setup().get();
        idle(500);
        assertNull(launched(launcher));
        android.app.Dialog update = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
    }

    @Test
    public void aMarketExtraOpensThatAppsStorePage() {
        ActivityCamera launcher = Robolectric.buildActivity(ActivityCamera.class,
                new Intent().putExtra("market", "com.example.gallery")).setup().get();
        idle(500);
        // not installed here, so its store page
        Intent store = launched(launcher);
        assertEquals("market://details?id=com.example.gallery", store.getDataString());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void galleryAndCameraOpenOnceTheirPermissionsAreGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        launched(home);
        home.findViewById(R.id.btn_gallery).performClick();
        idle(500);
        assertEquals(ActivityAlbum.class.getName(), launched(home).getComponent().getClassName());
        home.findViewById(R.id.btn_camera).performClick();
        idle(500);
        assertEquals(CameraActivity.class.getName(), launched(home).getComponent().getClassName());
    }

    @Test
    public void startAtCameraOpensTheCameraFirst() {
        prefs().putBoolean("isStartAtCamera", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        assertEquals(CameraActivity.class.getName(), launched(home).getComponent().getClassName());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void backAsksBeforeExiting() {
        HomeActivity home = home();
        home.onBackPressed();
        idle(500);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(ExitFragment.TAG));
    }
}

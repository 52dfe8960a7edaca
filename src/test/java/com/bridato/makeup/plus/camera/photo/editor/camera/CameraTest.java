package com.bridato.makeup.plus.camera.photo.editor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.gallery.TestMediaProvider;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        AppSettings.videoDirectory = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/CandyCam").getPath();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    /** A returning user: the first-run steps (mirror question, guides) are behind them. */
    private void returningUser() {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefName, 0).edit()
                .putBoolean("isCameraFirst", true).putBoolean("isFristAlertSetting3", true).commit();
    }

    private CameraActivity open() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class));
        controller.setup();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        return controller.get();
    }

    @Test
    public void opensThePreview() {
        CameraActivity activity = open();
        Fragment preview = activity.getSupportFragmentManager().findFragmentByTag(CameraFragment.class.getSimpleName());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        assertNotNull(preview);
    }

    @Test
    public void takesAPhoto() {
        returningUser();
        CameraActivity activity = open();
        activity.findViewById(com.bridato.makeup.plus.camera.photo.editor.R.id.btn_shot).performClick();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        File[] files = new File(AppSettings.videoDirectory).listFiles();
        System.out.println("FILES " + (files == null ? null : java.util.Arrays.toString(files)));
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
    }
}

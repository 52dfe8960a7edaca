package com.bridato.makeup.plus.camera.photo.editor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.gallery.TestMediaProvider;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyCameraManager;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/** The camera screen, started from its intent, on the engine stand-in's camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    private File folder;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        folder = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/CandyCam");
        AppSettings.videoDirectory = folder.getPath();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    /** A returning user: the first-run steps (mirror question, guides) are behind them. */
    private android.content.SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefName, 0).edit()
                .putBoolean("isCameraFirst", true).putBoolean("isFristAlertSetting3", true);
    }

    private CameraActivity open() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup().get();
        // the window reports its system bars once it shows, as the device does
        activity.findViewById(android.R.id.content).dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        idle(5000);
        return activity;
    }

    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 250)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static Camera camera(CameraActivity activity) {
        try {
            java.lang.reflect.Field field = CameraActivity.class.getDeclaredField("cameraManager");
            field.setAccessible(true);
            return ((CandyCameraManager) field.get(activity)).getCameraHelper().getCamera();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private File[] photos() {
        File[] files = folder.listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void opensThePreviewForTheSavedRatioWithTheFlashState() {
        prefs().putInt("rearPicMode", PictureRatio.PIC_1X1.ordinal()).putInt("flash_0", FlashMode.AUTO.ordinal()).commit();
        CameraActivity activity = open();

        assertTrue(shadowOf(camera(activity)).isPreviewing());
        View preview = activity.findViewById(R.id.surfaceView);
        assertEquals(preview.getWidth(), preview.getHeight());
        assertEquals(1.0f, activity.findViewById(R.id.btn_flash).getAlpha(), 0f);
    }

    @Test
    public void takesAPhotoIntoTheSaveFolderAndShowsItWithShareAndDelete() {
        prefs().putInt("rearPicMode", PictureRatio.PIC_1X1.ordinal()).commit();
        AppSettings.isLandscape = true; // show the result, as home reads it from the settings
        CameraActivity activity = open();

        activity.findViewById(R.id.btn_shot).performClick();
        idle(1000);

        File[] photos = photos();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().matches("IMG_\\d{8}_\\d{9}\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(photos[0].getPath());
        assertEquals(picture.getWidth(), picture.getHeight());
        FragmentLandingOld landing = (FragmentLandingOld) activity.getSupportFragmentManager().findFragmentByTag(FragmentLandingOld.TAG);
        assertEquals(View.VISIBLE, landing.getView().findViewById(R.id.btn_share).getVisibility());
        landing.getView().findViewById(R.id.btn_delete).performClick();
        idle(1000);
        assertEquals(0, photos().length);
    }

    @Test
    public void withShowResultOffThePreviewComesStraightBack() {
        prefs().commit();
        AppSettings.isLandscape = false;
        CameraActivity activity = open();

        activity.findViewById(R.id.btn_shot).performClick();
        idle(1000);

        assertEquals(1, photos().length);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentLandingOld.TAG));
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }
}

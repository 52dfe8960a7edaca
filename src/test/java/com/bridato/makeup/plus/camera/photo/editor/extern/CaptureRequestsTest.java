/*
 * Drives the external capture entries under Robolectric. Each capture test builds
 * ActivityExternCamera or ActivityExternVideo with a MediaStore intent, takes the CameraActivity
 * it started for a result from the request's shadow, and builds that camera from the same intent.
 * It then presses the shutter or record buttons and relays the camera's result code and intent
 * back to the request through answer. setUp writes two boolean flags into the app settings before
 * any activity starts, and between steps the tests call CameraTest's idle with a duration. The
 * still-image test instead expects a plain start and a request that finishes at once.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import static com.bridato.makeup.plus.camera.photo.editor.camera.CameraTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.camera.CameraActivity;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Capture requests from other apps: the camera opens for them and its result goes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureRequestsTest {

    @Before
    public void setUp() {
        com.bridato.makeup.plus.camera.photo.editor.camera.CameraTest.device();
        // commit() rather than apply() writes the flags synchronously, so they are stored before
        // any activity in the test reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefName, 0).edit()
                .putBoolean("isCameraFirst", true).putBoolean("isFristAlertSetting3", true).commit();
    }

    /** The camera the request started, opened with the intent it was started with. */
    private static CameraActivity camera(Activity request) {
        // This takes the queued start off the shadow's queue, so each started camera can be
        // fetched only once; if nothing was started it returns null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(request).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // The camera is built from the very intent the request sent, so it sees the capture action
        // and extras such as EXTRA_OUTPUT as it would on a device.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        idle(5000);
        return camera;
    }

    /**
     * Hands the camera's result back to the request, which reaches the request's onActivityResult.
     * It must run after the camera has set its result, since it reads the shadow's result code and
     * intent.
     */
    private static void answer(Activity request, CameraActivity camera) {
        ShadowActivity shadow = shadowOf(camera);
        shadowOf(request).receiveResult(new Intent(request, CameraActivity.class), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void imageCaptureWritesThePhotoToTheGivenOutput() {
        // The output lives in the app's files directory so BitmapFactory can read it back by path
        // once the camera has written it.
        File output = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        ActivityExternCamera request = Robolectric.buildActivity(ActivityExternCamera.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))).setup().get();
        idle(500);
        CameraActivity camera = camera(request);

        camera.findViewById(R.id.btn_shot).performClick();
        idle(1000);
        // decodeFile returns null for a missing or undecodable file, so a non-null bitmap proves a
        // real image was written.
        assertNotNull(BitmapFactory.decodeFile(output.getPath()));
        assertTrue(camera.isFinishing());
        answer(request, camera);
        assertTrue(request.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
    }

    @Test
    public void aSecondCaptureRequestOpensOneCamera() {
        // The controller is kept so the same request instance can be paused, given a new intent
        // and resumed.
        org.robolectric.android.controller.ActivityController<ActivityExternCamera> controller =
                Robolectric.buildActivity(ActivityExternCamera.class, new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).setup();
        idle(500);
        // camerasStarted drains the queue, so the second count sees only starts made after the new
        // intent.
        assertEquals(1, camerasStarted(controller.get()));
        // as the system does, a new intent comes between a pause and a resume
        controller.pause().newIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)).resume();
        idle(500);
        assertEquals(1, camerasStarted(controller.get()));
    }

    /** How many cameras the request has started since last asked. */
    private static int camerasStarted(Activity request) {
        // Drains every queued start, counting only those whose explicit component is
        // CameraActivity; intents with no component are skipped rather than dereferenced. For
        // example, 1 after setup and then 1 again after the new intent means the second request
        // opened no further camera.
        int cameras = 0;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(request).getNextStartedActivityForResult()) != null; )
            if (started.intent.getComponent() != null && CameraActivity.class.getName().equals(started.intent.getComponent().getClassName()))
                cameras++;
        return cameras;
    }

    @Test
    public void imageCaptureWithoutAnOutputSavesThePhotoAndSaysWhere() {
        // The same flow runs twice, with a bare intent and with CAMERA_FACING set to 0, so that
        // extra must not change where the photo is reported.
        for (Intent asked : new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("android.intent.extras.CAMERA_FACING", 0)}) {
            ActivityExternCamera request = Robolectric.buildActivity(ActivityExternCamera.class, asked).setup().get();
            idle(500);
            CameraActivity camera = camera(request);
            camera.findViewById(R.id.btn_shot).performClick();
            idle(1000);
            answer(request, camera);
            assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
            // With no EXTRA_OUTPUT given, the camera must report the saved location in the
            // result's EXTRA_OUTPUT.
            Uri saved = shadowOf(request).getResultIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertNotNull(saved);
            // The Uri is the failure message; the check rejects a file Uri whose path sits
            // directly under the root and starts with IMG_.
            assertTrue(saved.toString(), !saved.toString().startsWith("file:///IMG_"));
        }
    }

    @Test
    public void videoCaptureHandsTheRecordingBack() {
        ActivityExternVideo request = Robolectric.buildActivity(ActivityExternVideo.class,
                new Intent(MediaStore.ACTION_VIDEO_CAPTURE)).setup().get();
        idle(500);
        CameraActivity camera = camera(request);

        camera.findViewById(R.id.btn_video_shot).performClick();
        idle(1000);
        camera.findViewById(R.id.btn_video_save).performClick();
        idle(2000);
        // The recording comes back as the result intent's data Uri, not as an extra.
        Uri recorded = shadowOf(camera).getResultIntent().getData();
        // Querying the DATA column resolves that Uri to a file path, whose name must end in .mp4.
        android.database.Cursor row = camera.getContentResolver().query(recorded, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        assertTrue(new File(row.getString(0)).getName().endsWith(".mp4"));
        row.close();
        answer(request, camera);
        assertTrue(request.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(request).getResultCode());
        // The request passes on the camera's Uri unchanged.
        assertEquals(recorded, shadowOf(request).getResultIntent().getData());
    }

    @Test
    public void theStillImageCameraOpensTheCameraWithoutStayingBehindIt() {
        // INTENT_ACTION_STILL_IMAGE_CAMERA expects no result, so the camera is started with a
        // plain start, read by getNextStartedActivity, and the entry finishes instead of waiting
        // behind it.
        ActivityExternCamera request = Robolectric.buildActivity(ActivityExternCamera.class,
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)).setup().get();
        idle(500);
        Intent camera = shadowOf(request).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(request.isFinishing());
    }
}

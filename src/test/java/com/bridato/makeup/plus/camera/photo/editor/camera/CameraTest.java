/*
 * Runs CameraActivity end to end on Robolectric's shadow camera with native graphics. setUp
 * prepares the device: two cameras, a media provider, granted permissions, trampoline Rx
 * schedulers, a paused frame clock and the save folder. Each test writes its first-run flags and
 * settings into the app's shared preferences, opens the screen with open(), and drives it through
 * clicks, touch events or bus posts, moving the main looper's clock with idle(ms). Results are
 * read back from the saved photo files, the preferences, the shadow camera, the event bus and the
 * view tree. Every screen that is opened gets torn down after its test.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /**
     * The save folder under external storage that AppSettings.videoDirectory is pointed at;
     * photos() lists captures from it.
     */
    private File folder;
    /**
     * Every controller made by open(), so that closeScreens can run each one through pause, stop
     * and destroy.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<CameraActivity>> opened = new java.util.ArrayList<>();

    /** A device with a back and a front camera, the media store, and the permissions the camera asks for. */
    public static void device() {
        // Registers the test media provider under the MediaStore authority so the app's inserts
        // and queries reach it; the video test reads its row back from there.
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        // frames run as the test's clock moves; a running animation does not move the clock itself
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The trampoline scheduler runs io and computation work on the calling thread, so
        // background jobs finish inside the idle calls instead of on other threads.
        io.reactivex.plugins.RxJavaPlugins.setIoSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        io.reactivex.plugins.RxJavaPlugins.setComputationSchedulerHandler(s -> io.reactivex.schedulers.Schedulers.trampoline());
        // A new CameraInfo defaults facing to 0, which is CAMERA_FACING_BACK, so id 0 is the back
        // camera and id 1 the front one.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Cleared first so that the table holds exactly these two entries.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
    }

    @Before
    public void setUp() {
        device();
        folder = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/CandyCam");
        // AppSettings fields are static and some tests change them, so the folder is set again
        // before each test.
        AppSettings.videoDirectory = folder.getPath();
    }

    /** A returning user: the first-run steps (mirror question, guides) are behind them. */
    private android.content.SharedPreferences.Editor prefs() {
        // Returns an editor that has not been committed, so each test can add its own keys and
        // then commit once.
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefName, 0).edit()
                .putBoolean("isCameraFirst", true).putBoolean("isFristAlertSetting3", true);
    }

    @org.junit.After
    public void closeScreens() {
        // Runs each opened screen through the end of its lifecycle, so no screen from one test is
        // still started when the next one begins.
        for (org.robolectric.android.controller.ActivityController<CameraActivity> screen : opened)
            screen.pause().stop().destroy();
    }

    private CameraActivity open() {
        org.robolectric.android.controller.ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)).setup();
        opened.add(screen);
        CameraActivity activity = screen.get();
        // Five seconds of clock, in quarter-second steps, let the delayed work the screen posts
        // during start-up run.
        idle(5000);
        // the window reports its system bars once it shows, as the device does
        activity.findViewById(android.R.id.content).dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        idle(500);
        return activity;
    }

    /** Lets the main thread run for ms of its clock, a quarter second at a time. */
    public static void idle(long ms) {
        // The time is rounded up to whole quarter seconds: 1000 runs four steps, while 600 runs
        // three (t = 0, 250, 500), which is 750 ms of clock.
        for (long t = 0; t < ms; t += 250)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static Camera camera(CameraActivity activity) {
        try {
            // Reads the private cameraManager field by reflection; if the field is missing or
            // cannot be read, the test fails with an AssertionError.
            java.lang.reflect.Field field = CameraActivity.class.getDeclaredField("cameraManager");
            field.setAccessible(true);
            return ((CandyCameraManager) field.get(activity)).getCameraHelper().getCamera();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private File[] photos() {
        // listFiles returns null when the folder does not exist yet, so that case gives an empty
        // array and callers can always read length.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void opensThePreviewForTheSavedRatioWithTheFlashState() {
        // The back camera gets a 1:1 ratio and camera 0 gets AUTO flash, both stored as enum
        // ordinals.
        prefs().putInt("rearPicMode", PictureRatio.PIC_1X1.ordinal()).putInt("flash_0", FlashMode.AUTO.ordinal()).commit();
        CameraActivity activity = open();

        assertTrue(shadowOf(camera(activity)).isPreviewing());
        View preview = activity.findViewById(R.id.surfaceView);
        // A 1:1 ratio lays the preview view out as a square.
        assertEquals(preview.getWidth(), preview.getHeight());
        // With AUTO saved, the flash button is drawn at full alpha.
        assertEquals(1.0f, activity.findViewById(R.id.btn_flash).getAlpha(), 0f);
    }

    @Test
    public void takesAPhotoIntoTheSaveFolderAndShowsItWithShareAndDelete() {
        prefs().putInt("rearPicMode", PictureRatio.PIC_1X1.ordinal()).commit();
        AppSettings.isLandscape = true; // show the result, as home reads it from the settings
        CameraActivity activity = open();

        activity.findViewById(R.id.btn_shot).performClick();
        // One second of clock gives the capture time to be written into the folder.
        idle(1000);

        File[] photos = photos();
        assertEquals(1, photos.length);
        // The name is IMG_, eight digits, an underscore, nine digits, then .jpg.
        assertTrue(photos[0].getName().matches("IMG_\\d{8}_\\d{9}\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(photos[0].getPath());
        // A square bitmap shows that the 1:1 ratio carried through to the saved file.
        assertEquals(picture.getWidth(), picture.getHeight());
        FragmentLandingOld landing = (FragmentLandingOld) activity.getSupportFragmentManager().findFragmentByTag(FragmentLandingOld.TAG);
        assertEquals(View.VISIBLE, landing.getView().findViewById(R.id.btn_share).getVisibility());
        // Delete on the result page removes the photo file from the folder.
        landing.getView().findViewById(R.id.btn_delete).performClick();
        idle(1000);
        assertEquals(0, photos().length);
    }

    @Test
    public void withShowResultOffThePreviewComesStraightBack() {
        prefs().commit();
        // With this flag false, the test expects no landing fragment after the shot and a preview
        // that keeps running.
        AppSettings.isLandscape = false;
        CameraActivity activity = open();

        activity.findViewById(R.id.btn_shot).performClick();
        idle(1000);

        assertEquals(1, photos().length);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(FragmentLandingOld.TAG));
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    private static String pref(String key) {
        // Gives String.valueOf of the raw map value: a missing key gives "null", an int 3 gives
        // "3", and a boolean would give "true" or "false".
        return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.prefName, 0).getAll().get(key));
    }

    @Test
    public void flashGridVignetteAndTimerChangeTheNextCapture() {
        prefs().commit();
        AppSettings.isLandscape = false;
        CameraActivity activity = open();

        // Starting with no flash_0 key saved, one tap stores AUTO.
        activity.findViewById(R.id.btn_flash).performClick();
        idle(500);
        assertEquals(String.valueOf(FlashMode.AUTO.ordinal()), pref("flash_0"));
        assertEquals(1.0f, activity.findViewById(R.id.btn_flash).getAlpha(), 0f);
        // three quick taps, before the main thread hears of each: torch, off, auto
        for (int i = 0; i < 3; i++)
            activity.findViewById(R.id.btn_flash).performClick();
        // Three more steps of the cycle come back to AUTO, so the stored value matches the one
        // from before the taps.
        idle(500);
        assertEquals(String.valueOf(FlashMode.AUTO.ordinal()), pref("flash_0"));

        activity.findViewById(R.id.btn_grid).performClick();
        idle(500);
        // "0" rather than "false" shows that mGridType is stored as an int.
        assertEquals("0", pref("mGridType"));

        activity.findViewById(R.id.btn_vignette).performClick();
        idle(500);
        // isPreviewVinnet, too, is stored as the number 0 and not as a boolean.
        assertEquals("0", pref("isPreviewVinnet"));

        activity.findViewById(R.id.btn_timer).performClick();
        idle(500);
        // One tap on the timer stores 3, which becomes the countdown's starting value.
        assertEquals("3", pref("timer"));
        java.util.List<Integer> seconds = new java.util.ArrayList<>();
        java.util.List<Long> times = new java.util.ArrayList<>();
        // Subscribed before the shot so that every countdown message is caught; only messages
        // whose what is 112 are kept, each with its arg1 and the looper clock time.
        io.reactivex.disposables.Disposable ticks = com.elvaren.base.util.EventBus.getInstance().subscribe(CameraEvents.MessageEvent.class, event -> {
            if (event.getMessage().what == 112) {
                seconds.add(event.getMessage().arg1);
                times.add(android.os.SystemClock.uptimeMillis());
            }
        });
        activity.findViewById(R.id.btn_shot).performClick();
        // Four seconds of clock cover ticks at 0, 1, 2 and 3 seconds plus the capture that follows
        // them.
        idle(4000);
        ticks.dispose();
        assertEquals(1, photos().length);
        // a tick a second, 3 2 1 0, and the shot at 0
        assertEquals(java.util.Arrays.asList(3, 2, 1, 0), seconds);
        // A gap of at least 3000 ms between the first and last of four ticks shows the ticks are
        // spaced by the looper clock and not sent all at once.
        assertTrue(times.get(3) - times.get(0) >= 3000);
    }

    @Test
    public void switchingCameraAndRatioChangeThePreviewAndTheNextPhoto() {
        prefs().commit();
        AppSettings.isLandscape = false;
        CameraActivity activity = open();

        // Switching opens camera 1, the front one from device(), and stores cameraId as 1.
        activity.findViewById(R.id.btn_switch_cam).performClick();
        idle(1000);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        assertEquals("1", pref("cameraId"));

        activity.findViewById(R.id.btn_change_ratio).performClick();
        idle(1000);
        androidx.recyclerview.widget.RecyclerView ratios = activity.findViewById(R.id.rv_ratio_collage);
        // without a full-screen size the strip offers 3:4 and 1:1
        ratios.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_ratio).performClick();
        idle(1000);
        // The ratio is stored under frontPicMode, the front camera's key, because camera 1 is
        // open.
        assertEquals(String.valueOf(PictureRatio.PIC_1X1.ordinal()), pref("frontPicMode"));
        activity.findViewById(R.id.btn_shot).performClick();
        idle(1000);
        Bitmap picture = BitmapFactory.decodeFile(photos()[0].getPath());
        // The next photo from the front camera comes out square as well.
        assertEquals(picture.getWidth(), picture.getHeight());
    }

    /** The camera sees four colours: red, green (top), blue, yellow (bottom); the photo's quadrants, in that order. */
    private java.util.List<Integer> quadrantsOfAShot(boolean front, boolean mirror) throws Exception {
        // cameraId picks the camera that opens (1 front, 0 back), and isFlipLeft sets the mirror
        // option.
        prefs().putInt("cameraId", front ? 1 : 0).putBoolean("isFlipLeft", mirror).commit();
        AppSettings.isLandscape = false;
        File source = new File(RuntimeEnvironment.getApplication().getFilesDir(), "quadrants.png");
        // A 60 by 80 image is split at x 30 and y 40, with colour index (y / 40) * 2 + x / 30:
        // (10,10) gives 0 red, (40,10) gives 1 green, (10,50) gives 2 blue, and (40,50) gives 3
        // yellow.
        Bitmap seen = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00};
        for (int y = 0; y < 80; y++)
            for (int x = 0; x < 60; x++)
                seen.setPixel(x, y, colours[(y / 40) * 2 + x / 30]);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(source)) {
            seen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Points the engine's CameraController source property at this file; it is cleared in
        // finally even if the shot fails.
        System.setProperty(com.elvaren.android.engine.view.CameraController.SOURCE_PROPERTY, source.getPath());
        try {
            CameraActivity activity = open();
            activity.findViewById(R.id.btn_shot).performClick();
            idle(1500);
        } finally {
            System.clearProperty(com.elvaren.android.engine.view.CameraController.SOURCE_PROPERTY);
        }
        Bitmap photo = BitmapFactory.decodeFile(photos()[0].getPath());
        java.util.List<Integer> quadrants = new java.util.ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Samples the centre of each quadrant: i 0 at (w/4, h/4), i 1 at (3w/4, h/4), i 2 at
            // (w/4, 3h/4), i 3 at (3w/4, 3h/4).
            int pixel = photo.getPixel(photo.getWidth() * (1 + i % 2 * 2) / 4, photo.getHeight() * (1 + i / 2 * 2) / 4);
            // Each channel is rounded to 0 or 1, which absorbs JPEG colour noise, and packed as
            // red times 4 plus green times 2 plus blue; yellow (255, 255, 0) gives 4 + 2 = 6.
            quadrants.add(Math.round(android.graphics.Color.red(pixel) / 255f) * 4 + Math.round(android.graphics.Color.green(pixel) / 255f) * 2
                    + Math.round(android.graphics.Color.blue(pixel) / 255f));
        }
        return quadrants;
    }

    @Test
    public void thePhotoIsWhatTheBackCameraSaw() throws Exception {
        // red 4, green 2, blue 1, yellow 6
        assertEquals(java.util.List.of(4, 2, 1, 6), quadrantsOfAShot(false, false));
    }

    @Test
    public void withMirrorOnAFrontPhotoIsMirroredLeftToRight() throws Exception {
        // Mirroring swaps left and right within each row, so red and green change places and so do
        // blue and yellow.
        assertEquals(java.util.List.of(2, 4, 6, 1), quadrantsOfAShot(true, true));
    }

    @Test
    public void theCameraOpensOnTheChosenStartPage() {
        // the filter camera: the back camera with the filter strip, whichever camera was last used
        prefs().putInt("cameraId", 1).putInt("isStartPage", AppSettings.CameraPage.FILTER_CAMERA_BACK.ordinal()).commit();
        CameraActivity activity = open();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        androidx.fragment.app.FragmentManager controls = activity.getSupportFragmentManager().findFragmentByTag(CameraUIFragment.TAG).getChildFragmentManager();
        // The filter strip is found in the controls' child fragment manager at frame_filter.
        assertNotNull(controls.findFragmentById(R.id.frame_filter));
    }

    /** A finger on the screen at x, y of the window. */
    private static void tap(android.app.Activity screen, float x, float y) {
        // Down and up at the same point 50 ms apart, both with downTime now, so the gesture reads
        // as a tap and not as a drag or long press.
        long now = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void touchFocusesThereAndWithTouchShotTheFocusTakesThePhoto() {
        prefs().commit();
        AppSettings.isLandscape = false;
        CameraActivity activity = open();
        Camera camera = camera(activity);

        tap(activity, 100, 150);
        idle(1000);
        // The tap makes the screen ask the shadow camera for autofocus, with exactly one focus
        // area set.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(1, camera.getParameters().getFocusAreas().size());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle(1000);
        // With touch shot off, a completed focus takes no photo.
        assertEquals(0, photos().length);

        // With touch shot on, the same tap followed by a successful focus callback takes the
        // photo.
        activity.findViewById(R.id.btn_touch_shot).performClick();
        idle(500);
        tap(activity, 100, 150);
        idle(1000);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle(1000);
        assertEquals(1, photos().length);
    }

    @Test
    public void recordsAVideoAndReportsIt() {
        prefs().commit();
        CameraActivity activity = open();

        // A long press on the shutter switches to video mode, where btn_video_shot starts the
        // recording.
        activity.findViewById(R.id.btn_shot).performLongClick();
        idle(1000);
        java.util.List<Boolean> saved = new java.util.ArrayList<>();
        // Subscribed after entering video mode, so only size reports from recording and saving are
        // caught; exactly one report, false, is expected.
        io.reactivex.disposables.Disposable reports = com.elvaren.base.util.EventBus.getInstance()
                .subscribe(CameraEvents.UpdateSizeEvent.class, event -> saved.add(event.getValue()));
        activity.findViewById(R.id.btn_video_shot).performClick();
        idle(1000);
        // The recorder reports that it has a file to save before the save button is pressed.
        assertTrue(com.elvaren.android.engine.video.VideoRecorder.hasSaveFile());
        activity.findViewById(R.id.btn_video_save).performClick();
        idle(1000);
        // the camera says so, and the recording clock goes with the video buttons
        assertTrue(activity.findViewById(R.id.layout_toast).isShown());
        assertEquals(activity.getString(R.string.video_saved),
                ((android.widget.TextView) activity.findViewById(R.id.toast_tv)).getText().toString());
        View clock = activity.findViewById(R.id.tv_recording_infinite);
        // The clock counts as gone if it is either not shown or fully transparent, so a fade that
        // has ended passes too.
        assertTrue(!clock.isShown() || clock.getAlpha() == 0);
        idle(1000);

        // The media provider holds exactly one video row, and its DATA column is the path of the
        // file.
        android.database.Cursor rows = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        File video = new File(rows.getString(0));
        rows.close();
        reports.dispose();
        assertTrue(video.getName().startsWith("VID_") && video.length() > 0);
        assertEquals(java.util.Collections.singletonList(false), saved);
    }

    /** The recording time counts the wall clock: a second of it passes while the screen runs. */
    private static void aSecondPasses() throws InterruptedException {
        // 1100 ms rather than 1000 leaves a margin, so a full wall-clock second has passed before
        // the label is read.
        Thread.sleep(1100);
        idle(1000);
    }

    @Test
    public void pausingARecordingHoldsItsTimeAndShowsTheResumeRing() throws Exception {
        prefs().commit();
        CameraActivity activity = open();
        activity.findViewById(R.id.btn_shot).performLongClick();
        idle(1000);
        com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView shutter = activity.findViewById(R.id.btn_video_shot);
        android.widget.TextView time = activity.findViewById(R.id.tv_recording_infinite);
        shutter.performClick();
        aSecondPasses();
        String held = time.getText().toString();
        // The time is zero-padded in the 00:00:01 shape, so string order matches time order; after
        // a second of recording it is at least 00:00:01.
        assertTrue(held, held.compareTo("00:00:01") >= 0);

        // A second click pauses the recording; the button then shows RESUME and the label stays
        // frozen through another second.
        shutter.performClick();
        aSecondPasses();
        assertEquals(com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView.ModeVideoShutter.RESUME, shutter.getMode());
        assertEquals(held, time.getText().toString());

        // a resume counts on from the held time
        shutter.performClick();
        // A third click resumes the recording, the mode goes back to PAUSE, and the label moves
        // past the held value.
        aSecondPasses();
        assertEquals(com.bridato.makeup.plus.camera.photo.editor.ui.VideoShutterView.ModeVideoShutter.PAUSE, shutter.getMode());
        assertTrue(held + " then " + time.getText(), time.getText().toString().compareTo(held) > 0);
    }

    @Test
    public void frontFlashNoticeShowsOnce() {
        // The front camera is in use, where a flash tap first brings up the notice.
        prefs().putInt("cameraId", 1).commit();
        CameraActivity activity = open();
        androidx.fragment.app.FragmentManager controls = activity.getSupportFragmentManager().findFragmentByTag(CameraUIFragment.TAG).getChildFragmentManager();
        String notice = FrontFlashNotiFragment.class.getSimpleName();

        activity.findViewById(R.id.btn_flash).performClick();
        idle(1000);
        FrontFlashNotiFragment shown = (FrontFlashNotiFragment) controls.findFragmentByTag(notice);
        // OK on the notice removes it from the controls' fragment manager.
        shown.getView().findViewById(R.id.btn_ok).performClick();
        idle(1000);
        assertNull(controls.findFragmentByTag(notice));

        activity.findViewById(R.id.btn_flash).performClick();
        idle(500);
        activity.findViewById(R.id.btn_flash).performClick();
        idle(1000);
        // Two later taps change flash_1 to TORCH, and the notice does not come back once it has
        // been acknowledged.
        assertEquals(String.valueOf(FlashMode.TORCH.ordinal()), pref("flash_1"));
        assertNull(controls.findFragmentByTag(notice));
    }

    /** A finger on the middle of the view, through the window. */
    private static void tap(android.app.Activity screen, View view) {
        // The location in the window plus half the view's size gives its centre in the window
        // coordinates that dispatchTouchEvent on the activity takes.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(screen, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        idle(1000);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void theFrontFlashNoticeHoldsTheFingerUnderIt() {
        prefs().putInt("cameraId", 1).commit();
        CameraActivity activity = open();
        androidx.fragment.app.FragmentManager controls = activity.getSupportFragmentManager().findFragmentByTag(CameraUIFragment.TAG).getChildFragmentManager();
        View flash = activity.findViewById(R.id.btn_flash);
        // The more button is tapped first, and the flash tap follows through the window.
        tap(activity, activity.findViewById(R.id.btn_more));
        tap(activity, flash);
        assertNotNull(controls.findFragmentByTag(FrontFlashNotiFragment.class.getSimpleName()));
        String mode = pref("flash_1");

        // A second tap while the notice is up lands on the notice and not on the button, so the
        // mode is unchanged and only one notice exists.
        tap(activity, flash);
        assertEquals(mode, pref("flash_1"));
        assertEquals(1, controls.getFragments().stream().filter(f -> f instanceof FrontFlashNotiFragment).count());
    }

    @Test
    public void firstRunAsksAboutTheMirrorThenGuidesOnce() {
        // No prefs are written, so the first-run flags are unset and the mirror question opens as
        // a dialog.
        CameraActivity activity = open();
        android.app.Dialog mirror = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(mirror.isShowing());

        // the answer runs the next first-run step: the camera guide
        mirror.findViewById(R.id.btn_posi).performClick();
        idle(1000);
        // OK mirrors this session's front photos, as the setting does
        assertTrue(com.elvaren.android.engine.settings.EngineSettings.skipMirror);
        androidx.fragment.app.FragmentManager controls = activity.getSupportFragmentManager().findFragmentByTag(CameraUIFragment.TAG).getChildFragmentManager();
        com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide guide =
                (com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide) controls.findFragmentByTag(com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide.TAG);
        assertEquals(com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide.GuideState.CAMERA_SWITCH_FILTER, guide.getGuideState());
        activity.finish();

        idle(1000);
        CameraActivity again = open();
        // The shown-dialogs list covers both screens, so a count of 1 means the second opening
        // asked nothing.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        assertNull(again.getSupportFragmentManager().findFragmentByTag(CameraUIFragment.TAG).getChildFragmentManager()
                .findFragmentByTag(com.bridato.makeup.plus.camera.photo.editor.common.fragment.FragmentGuide.TAG));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void aCollageShotCellByCellIsSavedAsOnePicture() throws Exception {
        prefs().commit();
        AppSettings.isLandscape = false;
        // the camera sees red
        File red = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
        // A solid red 64 by 48 image, which every cell of the collage should show.
        Bitmap seen = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        seen.eraseColor(0xffff0000);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(red)) {
            seen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(com.elvaren.android.engine.view.CameraController.SOURCE_PROPERTY, red.getPath());
        CameraActivity activity = open();

        View ratio = activity.findViewById(R.id.btn_change_ratio);
        // The height is taken before a collage is chosen, to check later that the button keeps its
        // size.
        int height = ratio.getHeight();
        ratio.performClick();
        idle(1000);
        androidx.recyclerview.widget.RecyclerView strip = activity.findViewById(R.id.rv_ratio_collage);
        RatioAdapter adapter = (RatioAdapter) strip.getAdapter();
        // the strip lists the ratios, then the collage layouts of collages.json
        int first = adapter.getRatioCount();
        // Position getRatioCount() is the first collage, just after the ratio entries.
        strip.findViewHolderForAdapterPosition(first).itemView.findViewById(R.id.img_collage).performClick();
        idle(1000);
        // the chosen collage's cells show over the preview, and on the ratio button, which keeps its size
        View cells = activity.findViewById(R.id.view_collage);
        assertEquals(View.VISIBLE, cells.getVisibility());
        assertEquals(height, ratio.getHeight());
        activity.findViewById(R.id.btn_shot).performClick();
        idle(1500);
        // After one shot nothing is saved yet, because the two-cell collage needs a shot for each
        // cell.
        assertEquals(0, photos().length);
        // the upper cell shows as shot, filled
        Bitmap drawn = Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888);
        cells.draw(new android.graphics.Canvas(drawn));
        // A pixel 20 px above the centre, inside the upper cell, has to be mostly opaque once that
        // cell is filled.
        assertTrue(android.graphics.Color.alpha(drawn.getPixel(cells.getWidth() / 2, cells.getHeight() / 2 - 20)) > 150);
        activity.findViewById(R.id.btn_shot).performClick();
        idle(1500);
        assertEquals(1, photos().length);
        // Cleared after both shots are in, so later screens do not see the red source.
        System.clearProperty(com.elvaren.android.engine.view.CameraController.SOURCE_PROPERTY);
        // two cells stacked, each what the camera saw
        Bitmap collage = BitmapFactory.decodeFile(photos()[0].getPath());
        // The cells' centres sit at a quarter and at three quarters of the height, and both must
        // read red above 200.
        for (int cell : new int[]{collage.getHeight() / 4, collage.getHeight() * 3 / 4})
            assertTrue(android.graphics.Color.red(collage.getPixel(collage.getWidth() / 2, cell)) > 200);
    }

    /** How many separate runs of drawn pixels the grid shows across its middle row. */
    private static int linesAcrossTheMiddle(View grid) {
        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new android.graphics.Canvas(drawn));
        int runs = 0;
        // A run starts where a non-transparent pixel follows a transparent one; before starts at
        // 0, so a line at x 0 still counts. Alpha values 0, 0, 255, 255, 0, 255 give 2 runs.
        for (int x = 0, before = 0; x < drawn.getWidth(); x++) {
            int alpha = android.graphics.Color.alpha(drawn.getPixel(x, drawn.getHeight() / 2));
            if (alpha > 0 && before == 0)
                runs++;
            // before keeps the previous alpha and not a flag, so any non-zero value blocks a new
            // run from starting.
            before = alpha;
        }
        return runs;
    }

    @Test
    public void theGridChoicesDrawThirdsThenThirdsWithACircle() {
        prefs().putInt("mGridType", 0).commit();
        CameraActivity activity = open();
        View grid = activity.findViewById(R.id.layout_guide);
        // Type 0, thirds, crosses the middle row with two vertical lines.
        assertEquals(2, linesAcrossTheMiddle(grid));
        com.elvaren.base.util.EventBus.getInstance().post(new CameraEvents.NotifyGridModeEvent(1));
        idle(500);
        // Type 1, sent over the bus, adds a circle, and its two crossings of the middle row make
        // four runs.
        assertEquals(4, linesAcrossTheMiddle(grid));
    }

    @Test
    public void aSwipeOnThePreviewMovesToTheNextFilter() {
        prefs().commit();
        CameraActivity activity = open();
        java.util.List<CameraEvents.CameraSessionEvent> sessions = new java.util.ArrayList<>();
        io.reactivex.disposables.Disposable listening = com.elvaren.base.util.EventBus.getInstance()
                .subscribe(CameraEvents.CameraSessionEvent.class, sessions::add);

        // a finger across the preview, as the window receives it
        long now = android.os.SystemClock.uptimeMillis();
        // The finger moves right to left, with x going 300, 200, 20 over 40 ms and little y drift;
        // the test expects this to move to the next filter.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 300, 200, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_MOVE, 200, 205, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 40, android.view.MotionEvent.ACTION_UP, 20, 210, 0));
        idle(1000);
        listening.dispose();

        // the next filter of the strip is chosen, and the preview draws through it
        assertEquals(1, sessions.size());
        com.elvaren.android.engine.view.PreviewView preview = activity.findViewById(R.id.surfaceView);
        // The check is reference equality: the preview's shader must be the exact filter object
        // carried by the session event.
        assertTrue(preview.getShader() == sessions.get(0).getFilter());
        // its name shows, then goes with the fade
        android.widget.TextView name = activity.findViewById(R.id.tv_filter_label);
        assertTrue(name.getText().length() > 0);
        idle(1500);
        // After another 1.5 s of clock the filter label is no longer shown.
        assertFalse(name.isShown());
    }

    @Test
    public void aModeTabMadeAgainFromItsSavedStateKeepsItsTitle() {
        TabItem item = new TabItem();
        item.setTitle("Photo");
        android.os.Bundle saved = new android.os.Bundle();
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> first = inFrame(null);
        // The tab is added to the frame of a plain AppCompatActivity, and saveInstanceState then
        // captures the fragment's state into saved.
        first.get().getSupportFragmentManager().beginTransaction().add(R.id.frame_filter, CameraTabFragment.newInstance(item)).commitNow();
        first.pause().saveInstanceState(saved).stop().destroy();

        // the system makes the tab again, with its bare constructor
        androidx.fragment.app.Fragment tab = inFrame(saved).get().getSupportFragmentManager().findFragmentById(R.id.frame_filter);
        assertEquals("Photo", ((android.widget.TextView) tab.getView().findViewById(R.id.textView)).getText().toString());
    }

    /** A plain screen with one frame for a fragment, made again from saved when it is given. */
    public static org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> inFrame(android.os.Bundle saved) {
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> screen =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).create(saved);
        android.widget.FrameLayout frame = new android.widget.FrameLayout(screen.get());
        frame.setId(R.id.frame_filter);
        screen.get().setContentView(frame);
        // postCreate(saved), resume and visible finish the start the way a real launch would.
        return screen.start().postCreate(saved).resume().visible();
    }

    @Test
    public void theLastFilterIsOnThePreviewWhenTheCameraOpens() {
        prefs().commit();
        CameraActivity activity = open();
        com.elvaren.android.engine.view.PreviewView preview = activity.findViewById(R.id.surfaceView);
        // the default filter, with its lookup
        com.elvaren.android.engine.filter.FilterGroupFactory.FilterGroup group = (com.elvaren.android.engine.filter.FilterGroupFactory.FilterGroup) preview.getShader();
        // The default filter group's lookup image is lookup_bright.png.
        assertEquals("lookup_bright.png", group.getLookupName());
    }

    @Test
    public void theBeautyLevelIsKeptForTheCameraInUse() {
        prefs().commit();
        CameraActivity activity = open();

        activity.findViewById(R.id.btn_beauty).performClick();
        idle(1000);
        com.elvaren.base.ui.StartPointSeekBar beauty = activity.findViewById(R.id.sb_beauty);
        long now = android.os.SystemClock.uptimeMillis();
        float y = beauty.getHeight() / 2f;
        // The slider is pressed near its left end and released near its right end, with no move
        // events in between.
        beauty.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, beauty.getWidth() * 0.1f, y, 0));
        beauty.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, beauty.getWidth() * 0.9f, y, 0));
        idle(500);
        // stored when the slider is let go, under the back camera's key (the front one has its own)
        assertEquals(String.valueOf((int) beauty.getProgress()), pref("newBeautyLevelBack"));
        // The front camera's key newBeautyLevel is never written, so pref() gives "null".
        assertEquals("null", pref("newBeautyLevel"));
    }

    /**
     * Builds a two-finger event with both fingers on y 200 and pointer 0 at x 160 - spread,
     * pointer 1 at 160 + spread; a spread of 20 puts them at 140 and 180.
     */
    private static android.view.MotionEvent twoFingers(long down, long now, int action, float spread) {
        android.view.MotionEvent.PointerProperties[] properties = new android.view.MotionEvent.PointerProperties[2];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new android.view.MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -spread : spread);
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The arguments are pointerCount 2, metaState 0, buttonState 0, x and y precision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0.
        return android.view.MotionEvent.obtain(down, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchingOutZoomsTheCameraIn() {
        prefs().commit();
        CameraActivity activity = open();
        Camera camera = camera(activity);
        // a camera that zooms, as the preview reports it when it opens
        Camera.Parameters parameters = camera.getParameters();
        // zoom-supported and max-zoom are standard Camera.Parameters keys, read through
        // isZoomSupported and getMaxZoom.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        camera.setParameters(parameters);
        // onCameraOpened is called again so the screen reads the new parameters, as it does when
        // the camera opens.
        activity.onCameraOpened();
        idle(500);

        View touch = activity.findViewById(R.id.layout_touch);
        long down = android.os.SystemClock.uptimeMillis();
        // The first finger lands at (150, 200) before the two-finger events begin.
        touch.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 150, 200, 0));
        // ACTION_POINTER_DOWN, with pointer index 1 shifted into the action's index bits, marks
        // the second finger landing, with the two fingers 40 px apart.
        touch.dispatchTouchEvent(twoFingers(down, down + 10, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
        // Six moves widen the spread by 20 px per side on each step, so the distance between the
        // fingers grows from 40 to 280 px.
        for (int step = 1; step <= 6; step++)
            touch.dispatchTouchEvent(twoFingers(down, down + 10 + step * 20, android.view.MotionEvent.ACTION_MOVE, 20 + step * 20));
        idle(500);
        // each scale step moves the zoom two steps in
        assertTrue(camera.getParameters().getZoom() >= 2);
    }
}

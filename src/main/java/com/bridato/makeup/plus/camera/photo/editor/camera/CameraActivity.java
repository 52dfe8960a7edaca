/*
 * Runs the camera screen from start to saved picture. onCreate builds the filter list and the UI
 * fragment, reads stored settings, and creates the camera controller and worker. It then asks for
 * camera and storage permissions before a session starts. Shutter taps, hardware keys and the
 * countdown handler lead to takePicture or startVideoRecording. Still shots come back as JPEG
 * bytes or as preview frames, are decoded and filtered off the main thread, shown on a result
 * screen and saved; collage shots are instead drawn cell by cell into shared canvases and saved
 * once the last region is filled. The capturing and saving flags, read by many entry points, block
 * new shots, mode changes, the gallery and back navigation while work is in flight, and state
 * changes reach the fragments as event-bus posts.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.elvaren.android.engine.base.device.DeviceInfo;
import com.elvaren.android.engine.settings.EngineSettings;
import com.elvaren.android.engine.camera.CameraInfo;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.video.VideoProfile;
import com.elvaren.android.engine.view.CameraController;
import com.elvaren.android.filter.FilterRegistry;
import com.elvaren.android.sticker.base.StickerHost;
import com.elvaren.android.sticker.config.StickerConfig;
import com.elvaren.base.JPActivity;
import com.elvaren.base.PermissionDialog;
import com.elvaren.base.analytics.AnalyticsTracker;
import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.eugdpr.ConsentHelper;
import com.elvaren.base.ui.BaseDialog;
import com.elvaren.base.util.AssetUtil;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.log.Logger;
import com.makeup.editor.AdsUtil;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyActivity;
import com.bridato.makeup.plus.camera.photo.editor.camera.setting.FragmentSetting;
import com.bridato.makeup.plus.camera.photo.editor.camera.setting.SettingCallback;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.edit.ShareFragment;
import com.bridato.makeup.plus.camera.photo.editor.edit.sticker.FragmentSticker;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterItem;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterController;
import com.bridato.makeup.plus.camera.photo.editor.filter.FilterSetRegistry;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.gallery.ActivityAlbum;
import com.bridato.makeup.plus.camera.photo.editor.manager.ImageSaveManager;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.model.Thumbnail;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyCameraManager;
import com.bridato.makeup.plus.camera.photo.editor.ui.CandyDialog;
import com.bridato.makeup.plus.camera.photo.editor.util.LocationService;
import com.bridato.makeup.plus.camera.photo.editor.util.PrepareStackNextEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Implements the camera, settings, controller and handler-message callbacks, so the fragments, the
 * camera controller and uiHandler all call back into this one instance.
 */
public class CameraActivity extends CandyActivity implements CameraCallback
    , CameraCallback2, SettingCallback
    , CameraController.CameraListener, UiHandler.MessageListener {

    /** Touch shot: the picture is taken once the touched spot is in focus. */
    @Override
    public void onFocusCompleted() {
        // Goes through every guard of a shutter tap, so an open settings panel, pending first-run
        // steps, a front-flash delay or a running capture still stop the shot.
        onShutterClick();
    }

    /** A paused recording shows the resume ring and holds its time. */
    @Override
    public void onRecordingPaused() {
        // The UI fragment lookup returns null when no fragment with that tag is attached, so each
        // call into it is guarded.
        if (getCameraUIFragment() != null) {
            getCameraUIFragment().pauseRecording();
        }
    }

    /** A resumed recording counts on from the time it held. */
    @Override
    public void onRecordingResumed() {
        if (getCameraUIFragment() != null) {
            getCameraUIFragment().startRecordTimer();
        }
    }

    private void onFocusReady(int navTarget) {
        // Only the value 300 in the launching intent's "navigation" extra turns keep-recording on;
        // -1, meaning the extra was absent, or any other value leaves the UI as it is.
        if (navTarget == CAMERA_FIRST_FRONT_FLAG && getCameraUIFragment() != null) {
            getCameraUIFragment().setKeepRecording(true);
        }
    }

    /**
     * Compared with the "navigation" intent extra in onFocusReady.
     */
    public static final int CAMERA_FIRST_FRONT_FLAG = 300;

    /**
     * Permission request codes; each is passed to checkOrRequestPermissions and comes back through
     * the switch in onPermissionGranted, which decides what to resume.
     */
    private static final int PERMISSION_CAMERA = 3;
    private static final int PERMISSION_VIDEO_STORE_CORE = 4;
    private static final int PERMISSION_GEO_LOCATION = 9;
    private static final int PERMISSION_CAPTURE_STORE = 11;
    private static final int PERMISSION_GALLERY_STORE = 12;

    /**
     * REQUEST_* codes go with startActivityForResult and are matched in onActivityResult; RESULT_*
     * are custom result codes, RESULT_CAMERA_ERROR being the one this screen sets on itself before
     * finishing.
     */
    private static final int REQUEST_GALLERY = 56;
    private static final int REQUEST_GPS_SETTINGS = 9;
    private static final int REQUEST_PALETTE = 1003;
    private static final int RESULT_GALLERY_FINISH = 2000;
    private static final int RESULT_CAMERA_ERROR = 2001;
    private static final int RESULT_PALETTE_APPLY = 2002;

    /**
     * What codes for uiHandler, handled in handleMessage. MSG_TIMER carries the seconds still to
     * count in arg1, and MSG_CAPTURE_TIMEOUT is queued three seconds after a shutter capture
     * starts and removed when the picture arrives.
     */
    private static final int MSG_TIMER = 112;
    private static final int MSG_CAPTURED_PICTURE = 113;
    private static final int MSG_START_CAPTURE = 581;
    private static final int MSG_CAPTURE_TIMEOUT = 9991;

    /**
     * resultTimeoutSubscription closes the old-style result screen after three seconds;
     * resumeSubscription is the one-second dual-display alert timer started in onPause and
     * disposed in onResume.
     */
    private Disposable resultTimeoutSubscription;
    private Disposable resumeSubscription;
    /**
     * The one-second front-flash delay; while it is still live, onShutterClick ignores taps so a
     * second shot can't start under the same flash.
     */
    private Disposable flashDelaySubscription;
    /**
     * Shown a second after pausing when more than one display exists, and hidden again on resume;
     * its touch listener consumes every touch.
     */
    private TextView dualDisplayAlert;

    /**
     * Cleared in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private void onCleanupHook() {
    }

    private FrameLayout adContainer;

    /**
     * Camera Manager
     */
    private CameraController cameraManager;

    /**
     * Camera Worker
     */
    private CameraWorker cameraWorker;

    /**
     * The shader group last built in notifyFilterSelected; createCapturedImage applies it, so the
     * saved photo gets the filter shown on the preview.
     */
    private ShaderFilter filterResult;

    /**
     * Preview size, based on picture ratio
     */
    private PreviewSize previewSize;

    /**
     * Holds the interleaved list from buildCameraInfoList; switchCamera asks it for the next
     * camera and falls back to index arithmetic when that fails.
     */
    private CameraSelector cameraSelector;

    /**
     * Save request flag.
     */
    private boolean imageCaptureIntent, videoCaptureIntent;
    /**
     * Starts as PICTURE and changes only in changeCaptureMode, after the worker confirms the new
     * mode.
     */
    private CaptureMode captureMode = CaptureMode.PICTURE;
    /**
     * Read per camera from prefs in loadPreferences and changed by changePictureRatio and
     * switchCamera; it sizes the preview, the crop and the sticker overlays.
     */
    private PictureRatio pictureRatio;

    /**
     * Timer Handler.
     */
    private UiHandler uiHandler;

    /**
     * Sticker overlay handed to video recording; refreshStickerBitmap rebuilds it before a
     * recording starts and stopVideo or onVideoStopped recycle it.
     */
    private Bitmap stickerBitmap = null;

    /**
     * Permission flag.
     */
    private boolean pendingPermission = false;

    private PermissionDialog permissionDialog;
    /**
     * Looked up in openSticker and given to a newly built sticker fragment as its container.
     */
    private FrameLayout stickerContainer;

    /**
     * cykikActive is true while the cykik slider is above zero and makes takePicture use a
     * preview-frame capture. vignetteEnabled mirrors the "isPreviewVinnet" pref, where 0 means on
     * and -1 off.
     */
    private boolean cykikActive = false, vignetteEnabled;

    /**
     * Capture and save in progress
     */
    private boolean capturing, saving;

    /**
     * Created in onCreate only when geotagging is on, coarse location is granted and the network
     * provider is enabled, or later when location permission is granted; destroyed in onDestroy.
     */
    private LocationService locationService;

    /**
     * collage state
     */
    private RegionInfo collageSession;
    /**
     * Canvas pair that collects every cell of a collage; created on the first cell at the crop
     * result's draw size, filled gray, and recycled when back resets an unfinished collage.
     */
    private Bitmap collageBitmap;
    private Canvas collageCanvas;

    /**
     * Second collage canvas kept only when AppSettings.isSaveOrig is set; otherwise originCanvas
     * stays null when handed to drawCollage.
     */
    private Bitmap originBitmap;
    private Canvas originCanvas;

    /**
     * stickerCollageBitmap gathers the sticker overlay of each cell through collageOverlayCanvas;
     * stickerCollageCanvas wraps a per-cell frame the sticker view draws onto first.
     */
    private Bitmap stickerCollageBitmap;
    private Canvas stickerCollageCanvas, collageOverlayCanvas;

    /**
     * Set in onPause and cleared in onResume.
     */
    private boolean isPaused = false;

    /**
     * True only when the opened camera has a flash and is not front-facing; reported through
     * isRearFlashSupported.
     */
    private boolean rearFlashSupported = false;

    /**
     * Copy of the stored "isCameraFirst" value taken in loadPreferences.
     */
    private boolean cameraFirstFlag = false;

    /**
     * Number of regions in the collage session, set by changePictureRatio; the next cell index
     * wraps modulo this count.
     */
    private int collageCount = 0;

    /**
     * Stored launch counter, raised by one on each start until it reaches 1000.
     */
    private int appRunCount;

    /**
     * cameraFirst false means first-run onboarding has not run and queues its step;
     * fullRatioSupported is cleared when the device can't show the full ratio; galleryRequested is
     * set before the gallery permission request and cleared on its result.
     */
    private boolean cameraFirst, fullRatioSupported, rateEnabled, galleryRequested;

    /**
     * beautyLevel is the current beauty slider value; cykikLevel is the last cykik value, kept so
     * a change across zero can be detected; the rate counters are read from prefs at start.
     */
    private int beautyLevel = 0, cykikLevel = 0, rateInitCount, alertRateCount;

    /**
     * Released in onDestroy when set.
     */
    private SoundPool soundPool;

    /**
     * Draw size of the collage, taken from the first cell's crop result and cleared after the last
     * cell or a back reset, so every later cell lands on a canvas of the same size.
     */
    private Point collageSize;

    /**
     * Kept so the decline path can dismiss the mirror prompt when no dialog reference is passed
     * in.
     */
    private CandyDialog mirrorDialog;

    /**
     * Filter list and selection; rebuilt by initFilters and released in onDestroy.
     */
    private FilterController filterController;
    /**
     * Builds shader groups and holds beauty, exposure and vignette; null until initBeauty, so
     * filter selection does nothing before the camera session starts.
     */
    private CykikSparkleFilter filterManager;
    /**
     * Last selected filter item, reused to rebuild the shader when the cykik slider crosses zero.
     */
    private FilterItem currentFilter;

    /**
     * is533User is stored true on a run that starts before camera-first onboarding and read back
     * later; with isFastFlash it picks the new result screen and an earlier capture notice.
     * filterChanged is set when the palette returns a filter and consumed by onFilterListReady.
     */
    private boolean newFilterEnabled, is533User, filterChanged = false;
    /**
     * Read from "pref_is_fast_flash" in loadPreferences, where the default is false, so the
     * initial true only lasts until settings are loaded.
     */
    private boolean isFastFlash = true;
    /**
     * True when the camera reports usable flash modes; when false on the front camera with flash
     * on, the screen-flash delay and FlashFinish events are used instead.
     */
    private boolean flashSupported = false;

    /**
     * The stored "firstFilter" string, or null when the pref is missing or empty.
     */
    private String firstFilter = null;

    /**
     * Permission flow
     */
    private Stack<Runnable> pendingActions = new Stack<>();
    // the first-run steps are run from the bus while this screen lives
    private Disposable stackSubscription;
    /**
     * The "navigation" intent extra, -1 when absent; only -1 queues the first-run steps.
     */
    private int navigationTarget = -1;

    /**
     * captureOption goes to prepareCapture; deviceOrientation follows the sensor while not
     * capturing; capturedOrientation is frozen by lockCaptureOrientation and given to video
     * recording.
     */
    private int captureOption, deviceOrientation, capturedOrientation;

    private int shutterCount = 0;

    /**
     * Takes a View so it can serve as a click handler; asks the ads helper to load and run the
     * "run_app" placement.
     */
    public void clickMes(View view) {
        AdsUtil.loadAndRunads(this, "run_app");
    }

    /**
     * The order matters: the filter controller must exist before the UI fragment is built, the
     * fragment must be committed before initCameraManager looks it up, and prefs must be read
     * before the camera index and ratio are chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        // The "manualFilter" extra, -1 when absent, becomes the controller's palette mode.
        initFilters(getIntent().getIntExtra("manualFilter", -1));
        // commitNowAllowingStateLoss runs the transaction at once, so getCameraUIFragment can find
        // the fragment in initCameraManager a few steps later.
        getSupportFragmentManager().beginTransaction().add(
            R.id.frame_ui, CameraUIFragment.newInstance(getIntent(), filterController, this), CameraUIFragment.TAG
        ).commitNowAllowingStateLoss();

        // Capture-intent flags change behavior throughout: they block the gallery and home, skip
        // the result screen and make a saved shot finish the activity with a result.
        if (getIntent() != null) {
            imageCaptureIntent = getIntent().getBooleanExtra("isImageCaptureIntent", false);
            videoCaptureIntent = getIntent().getBooleanExtra("isVideoCaptureIntent", false);
            navigationTarget = getIntent().getIntExtra("navigation", -1);
        }

        dualDisplayAlert = (TextView) findViewById(R.id.tv_dual_display_alert);
        dualDisplayAlert.setOnTouchListener(CameraActivity::onDualDisplayTouch);
        adContainer = (FrameLayout) findViewById(R.id.frame_ad);

        // RGBA_8888 with dithering keeps the preview's color gradients smooth, and the screen is
        // locked to portrait so rotation comes only from the orientation sensor.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //load the settings from pref.
        loadPreferences();
        //init the camera and preview sizes
        initCameraManager();

        // First-run steps are only queued when the screen was opened without a navigation target.
        if (navigationTarget == -1) {
            initFirstRunSteps();
        }

        // Marked before asking, because the request may show a system dialog and return later.
        pendingPermission = true;
        // Returns ALL_GRANTED only when all three are held; otherwise the request goes out and
        // onPermissionGranted with PERMISSION_CAMERA starts the session once the user allows it.
        if (checkOrRequestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA) == JPActivity.PermissionResult.ALL_GRANTED) {
            startCameraSession();
        }

        // A geotag setting that can't be honored is turned off both in prefs and in memory, so
        // later saves don't wait on a location.
        if (AppSettings.isGeoTag) {
            if (hasPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION})) {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only the network provider is checked here; with it off, geotagging is switched
                // off rather than prompting for location settings.
                if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationService = new LocationService(this);
                    locationService.init();
                    locationService.requestLocation();
                } else {
                    prefs.edit().putBoolean("isGeoTag", false).apply();
                    AppSettings.isGeoTag = false;
                }
            } else {
                prefs.edit().putBoolean("isGeoTag", false).apply();
                AppSettings.isGeoTag = false;
            }
        }

        // Both flags start cleared, so the shutter, gallery and back button are free once the
        // session runs.
        capturing = false;
        saving = false;

        if (false) {
            onCleanupHook();
        } else {
            EventBus.getInstance();
        }
    }

    /**
     * Returns true to consume every touch, so nothing under the dual-display alert reacts while it
     * shows.
     */
    private static boolean onDualDisplayTouch(View view, MotionEvent event) {
        return true;
    }

    /**
     * Runs once camera permissions are held, from onCreate or onPermissionGranted. Beauty is set
     * up first, then the event pops one pending first-run step if initFirstRunSteps subscribed,
     * then system-UI visibility changes start updating the layout.
     */
    private void startCameraSession() {
        initBeauty();
        EventBus.getInstance().post(new PrepareStackNextEvent(pendingActions));
        setupSystemUiListener();
    }

    /**
     * Receives the JPEG bytes from the legacy camera after captureSingle. With null data or camera
     * it only restarts the preview; capturing stays set until the pending timeout message reports
     * the failure and clears it three seconds after the shot began.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data == null || camera == null) {
                if (cameraManager != null) {
                    cameraManager.restartPreview();
                }
                return;
            }

            // The picture arrived, so the pending timeout must not report a failure.
            uiHandler.removeMessages(MSG_CAPTURE_TIMEOUT);

            // Front camera with flash on but no hardware flash: the screen flash is ended now that
            // the frame is taken.
            if (cameraManager.getCameraHelper().isFrontCamera() && AppSettings.flashMode != FlashMode.OFF && !flashSupported) {
                EventBus.getInstance().post(new CameraEvents.FlashFinishEvent());
            }

            // The sticker overlay is only rendered when the sticker view is showing on the
            // preview.
            Bitmap overlay = null;
            if (getStickerFragment() != null && getStickerFragment().isSortShowing()) overlay = ax();
            // Decoding runs on the computation scheduler and the result is delivered on the main
            // thread to captureResultObserver, which touches views and fragments.
            cameraWorker.decodeCapture(data, pictureRatio, overlay).firstOrError().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(captureResultObserver);

            // isRestartPreview is set true in loadPreferences, so the preview restarts after each
            // JPEG capture.
            if (AppSettings.isRestartPreview && cameraManager != null) {
                cameraManager.restartPreview();
            }
        }
    };

    /**
     * Shared by the JPEG path and the preview-frame path in onMuteCapture, so both end in the same
     * filter, display and save steps.
     */
    private SingleObserver<CapturedImage> captureResultObserver = new SingleObserver<CapturedImage>() {

        @Override
        public void onSubscribe(Disposable d) {
            Logger.i("captureResultObserver onSubscribe");
            // Users with neither fast flash nor the stored first-run flag get the capture notice
            // here; the others already got it when the capture started.
            if (!isFastFlash && !is533User) {
                EventBus.getInstance().post(new CameraEvents.NotifyCaptureEvent());
            }
        }

        @Override
        public void onSuccess(CapturedImage capturedImage) {
            Logger.i("captureResultObserver onSuccess : " + (capturedImage != null));
            // The raw image is broadcast before resizing and filtering, so the UI can react before
            // the result is ready.
            EventBus.getInstance().post(new CameraEvents.PictureEvent(capturedImage));

            // A failed preview resize goes through onError, which clears both flags and shows the
            // save error on the landing screen if one is attached.
            if (!cameraWorker.resizeForPreview(pictureRatio, capturedImage)) {
                onError(new Exception("No Data"));
            }

            // With releaseOnCapture set, a new shot may start while this one is still being saved;
            // otherwise capturing is cleared when saving ends.
            if (AppSettings.releaseOnCapture) {
                capturing = false;
            }

            // false: the save is not forced, unlike the combined collage image.
            createCapturedImage(capturedImage, false);

            if (cameraManager.getCameraHelper().isFrontCamera() && AppSettings.flashMode != FlashMode.OFF && !flashSupported) {
                EventBus.getInstance().post(new CameraEvents.FlashFinishEvent());
            }
        }

        @Override
        public void onError(Throwable e) {
            // Clearing both flags re-enables the shutter, gallery and back button after a failed
            // decode.
            e.printStackTrace();
            Logger.e("captureResultObserver : " + e.toString());
            saving = false;
            capturing = false;
            if (cameraManager.getCameraHelper().isFrontCamera() && AppSettings.flashMode != FlashMode.OFF && !flashSupported) {
                EventBus.getInstance().post(new CameraEvents.FlashFinishEvent());
            }
            if (ap() != null) ap().showSaveError();
        }
    };

    /**
     * Fires at the moment the shutter opens, so the UI's capture notice matches the real exposure.
     */
    private CameraController.ShutterMode shutterCallback = new CameraController.ShutterMode() {
        @Override
        public void onShutter() {
            EventBus.getInstance().post(new CameraEvents.NotifyCaptureEvent());
        }
    };

    /**
     * Load filter packs and set up the filter controller
     */
    private void initFilters(int paletteMode) {
        // The registry keeps its filters once loaded, so the packs are read from assets only on
        // the first call in the process; the packs are passed in this fixed order.
        if (!FilterRegistry.INSTANCE.hasFilters()) {
            FilterRegistry.INSTANCE.loadFilters(this
                , AssetUtil.readAsset(this, "filter_pack_premium.json")
                , AssetUtil.readAsset(this, "filter_pack_selfie.json")
                , AssetUtil.readAsset(this, "filter_pack_basic.json")
                , AssetUtil.readAsset(this, "filter_pack_yummy.json")
                , AssetUtil.readAsset(this, "filter_pack_bluehawaii.json")
                , AssetUtil.readAsset(this, "filter_pack_limitededition.json")
                , AssetUtil.readAsset(this, "filter_pack_newyork.json"));
        }
        // A new controller is built on every call, which lets a palette result replace the filter
        // list; selection passes changed true, confirmation false, and toggles go straight to the
        // UI.
        filterController = FilterSetRegistry.INSTANCE.createManager(this, new FilterController.FilterListener() {
            @Override
            public void onFilterSelected(FilterItem filterBean, int i) {
                notifyFilterSelected(filterBean, i, true);
            }

            @Override
            public void onFilterConfirmed(FilterItem filterBean, int i) {
                notifyFilterSelected(filterBean, i, false);
            }

            @Override
            public void onFilterToggled(int i, boolean b) {
                EventBus.getInstance().post(new CameraEvents.UpdateFilterIndexEvent(i, b));
            }
        }, paletteMode);
    }

    /**
     * Builds a shader group from the item's shader type, strength, blend type and textures, then
     * stores it as currentFilter and filterResult so the next capture uses it. Before initBeauty
     * creates filterManager this does nothing.
     */
    private void notifyFilterSelected(FilterItem filterBean, int position, boolean changed) {
        if (filterManager != null) {
            ShaderFilter group = filterManager.createFilterGroup(this, filterBean.getFilter().getShaderType()
                , filterBean.getStrength(), filterBean.getFilter().getBlendType(), filterBean.getFilter().getTextureName(),
                filterBean.getFilter().getBlendTexture(), true);

            currentFilter = filterBean;
            filterResult = group;

            EventBus.getInstance().post(new CameraEvents.CameraSessionEvent(group, filterBean, position, changed));
        }
    }

    /**
     * Prepare camera manager and worker.
     */
    private void initCameraManager() {
        // Video settings are tied to the app's private files directory.
        VideoProfile.init(getFilesDir());
        CameraLayoutManager.getInstance2(this);
        // Created here, before any code posts messages to it.
        this.uiHandler = new UiHandler(this);

        // A stored index past the device's camera count falls back to 0; for example a stored 1 on
        // a device with one camera opens camera 0.
        int index = getCameraId();
        if (index >= Camera.getNumberOfCameras()) {
            index = 0;
        }

        // A failed camera listing is ignored here; switchCamera then falls back to stepping
        // through indexes.
        try {
            cameraSelector = new CameraSelector();
            cameraSelector.setCameras(buildCameraInfoList());
        } catch (Exception e) {
        }

        cameraManager = new CandyCameraManager(this, index);
        // "isPreviewVinnet" defaults to -1, which leaves the vignette off; a stored 0 turns it on.
        AppSettings.exposureLevel = prefs.getInt("isPreviewVinnet", -1);
        vignetteEnabled = AppSettings.exposureLevel == 0;
        cameraWorker = new CameraWorker(cameraManager);
        // These worker loads are subscribed without observers, so their results and errors are not
        // handled here.
        cameraWorker.loadCollages(this).subscribe();
        cameraWorker.clearLogoCache(this).subscribe();
        cameraWorker.loadAdGif(this).subscribe();
        // Built from the ratio chosen in loadPreferences, which runs before this.
        previewSize = new PreviewSize(pictureRatio);

        //check available focus modes
        if (!setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // setFocusMode returns false when the mode is unsupported or the camera isn't open
            // yet, so auto focus is tried as a fallback.
            setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        if (getCameraUIFragment() != null) {
            // Camera index 1 keeps the recording flag on in the UI.
            getCameraUIFragment().setCameraListener(pictureRatio).setKeepRecording(getCameraId() == 1);
        }

        // The camera fragment gets the controller if it is already attached; attachCameraFragment
        // passes it on creation otherwise.
        if (an() != null) {
            an().setCameraController(cameraManager);
        }
    }

    /**
     * Lists front and back cameras alternately, each marked as default when it is the widest-angle
     * one of its side. With fronts [1] and backs [0, 2] the list is front 1, back 0, back 2; the
     * loop ends at the first index where neither list has an entry.
     */
    private ArrayList<CameraInfo> buildCameraInfoList() {
        com.elvaren.android.engine.camera.CameraSelector jpCameraDetection = new com.elvaren.android.engine.camera.CameraSelector();
        ArrayList<String> mFrontCameras = jpCameraDetection.listCameraIds(this, true);
        ArrayList<String> mBackCameras = jpCameraDetection.listCameraIds(this, false);
        String defaultFront = jpCameraDetection.pickWidestAngleCamera(this, mFrontCameras);
        String defaultBack = jpCameraDetection.pickWidestAngleCamera(this, mBackCameras);

        ArrayList<CameraInfo> list = new ArrayList<>();

        // front and back cameras are listed alternately
        boolean hasMore = true;
        int index = 0;
        while (hasMore) {
            hasMore = false;
            if (mFrontCameras.size() > index) {
                String next = mFrontCameras.get(index);
                list.add(new CameraInfo(next, true, defaultFront.equals(next)));
                hasMore = true;
            }

            if (mBackCameras.size() > index) {
                String next = mBackCameras.get(index);
                list.add(new CameraInfo(next, false, defaultBack.equals(next)));
                hasMore = true;
            }

            index++;
        }
        return list;
    }

    /**
     * Static callback given to the shared filter object, so it can announce changes without
     * holding this activity.
     */
    private static void notifyFilterChanged() {
        EventBus.getInstance().post(new CameraEvents.NotifyNewFilterEvent());
    }

    /**
     * Init Beauty
     */
    private void initBeauty() {
        // Gets the shared filter object, creating it on first use, and initializes it for this
        // screen.
        filterManager = CykikSparkleFilter.Companion.getOrCreate(CameraActivity::notifyFilterChanged);
        filterManager.init(this);

        // The rear camera reads "newBeautyLevelBack", defaulting to 0 when "onlyFrontBeauty" is
        // true (its default) and to "beauty_level" otherwise; the front camera reads
        // "newBeautyLevel". On a fresh install the rear starts at 0 and the front at 2.
        int beautyDefault = prefs.getInt("beauty_level", 2);
        boolean onlyFront = prefs.getBoolean("onlyFrontBeauty", true);
        if (getCameraId() != 1) {
            beautyLevel = prefs.getInt("newBeautyLevelBack", onlyFront ? 0 : beautyDefault);
        } else {
            beautyLevel = prefs.getInt("newBeautyLevel", beautyDefault);
        }

        // set up beauty level
        filterManager.setBeautyLevel(FileNames.scaleRange(beautyLevel, (0.0F), (1.0F)));
        // Moves the beauty slider to the loaded level.
        EventBus.getInstance().post(new CameraEvents.ProgressEvent(beautyLevel));

        // The current filter is re-sent only once the camera fragment is attached;
        // attachCameraFragment calls initBeauty again for that case.
        if (an() != null) {
            if (filterController != null) filterController.refreshCurrentFilter();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A dual-display alert still scheduled from onPause must not appear after the user is
        // back.
        if (resumeSubscription != null && !resumeSubscription.isDisposed()) {
            resumeSubscription.dispose();
        }

        setDualDisplayAlertVisible(false);
        startSensors();
        transitionDelay = 400L;
        // Cleared after sensors restart, so code checking isPaused sees the screen running only
        // once it is fully resumed.
        isPaused = false;
    }

    @Override
    protected void onPause() {
        // Set before sensors stop and the superclass pauses, so work arriving during the pause
        // sees the flag.
        isPaused = true;
        stopSensors();
        super.onPause();
        // The cykik effect is reset to 0 in the UI and the flag cleared, so the next capture
        // doesn't use the preview-frame path because of it.
        EventBus.getInstance().post(new CameraEvents.NotifyCykikEvent(0.0));
        cykikActive = false;

        // On API 20 and above, with more than one display connected, the alert shows after one
        // second unless onResume disposes the timer first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            if (dm != null) {
                Display[] displays = dm.getDisplays();
                if (displays != null && displays.length > 1) {
                    resumeSubscription = Completable.timer(1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .subscribe(this::showDualDisplayAlertDelayed);
                }
            }
        }
    }

    private void showDualDisplayAlertDelayed() throws Exception {
        setDualDisplayAlertVisible(true);
    }

    private void setDualDisplayAlertVisible(boolean visible) {
        if (dualDisplayAlert != null) {
            dualDisplayAlert.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Loads setting configs from prefs
     */
    /** The stored choices the settings panel shows and the camera follows; read on every start. */
    public static void loadSettings(SharedPreferences prefs) {
        AppSettings.isSaveOrig = prefs.getBoolean("isSaveOrig", false);
        AppSettings.isGeoTag = prefs.getBoolean("isGeoTag", false);
        AppSettings.isAnimating = prefs.getBoolean("isBrightnessVisible", false);

        // Korean-locale users default to keeping the front mirror; others default to not keeping
        // it.
        if (AppSettings.isKoreanLocale) {
            AppSettings.isFlipLeft = prefs.getBoolean("isFlipLeft", true);
        } else {
            AppSettings.isFlipLeft = prefs.getBoolean("isFlipLeft", false);
        }
        // the engine keeps a front picture's mirror when this is set
        EngineSettings.skipMirror = AppSettings.isFlipLeft;

        // Without an explicit touch-shot choice, the default follows the stored camera: index 1
        // turns it on.
        if (prefs.contains("isTouchShot")) {
            AppSettings.isTouchBlocked = prefs.getBoolean("isTouchShot", false);
        } else {
            AppSettings.isTouchBlocked = prefs.getInt("cameraId", 0) == 1;
        }

        int quality = prefs.getInt("isPicQuality", AppSettings.Quality.MEDIUM.ordinal());
        if (quality == AppSettings.Quality.HIGH.ordinal()) {
            if (DeviceInfo.isLowEndDevice()) {
                AppSettings.qualityLevel = AppSettings.Quality.NORMAL;
                prefs.edit().putInt("isPicQuality", AppSettings.Quality.NORMAL.ordinal()).apply();
            } else {
                AppSettings.qualityLevel = AppSettings.Quality.HIGH;
            }
        } else if (quality == AppSettings.Quality.MEDIUM.ordinal()) {
            if (DeviceInfo.isLowEndDevice()) {
                AppSettings.qualityLevel = AppSettings.Quality.NORMAL;
                prefs.edit().putInt("isPicQuality", AppSettings.Quality.NORMAL.ordinal()).apply();
            } else {
                AppSettings.qualityLevel = AppSettings.Quality.MEDIUM;
            }
        } else {
            AppSettings.qualityLevel = AppSettings.Quality.NORMAL;
        }
        // The start page is stored as an ordinal and mapped back through values().
        AppSettings.startPage = AppSettings.CameraPage.values()[prefs.getInt("isStartPage", 0)];
    }

    private void loadPreferences() {
        //init banner res
        try {
            // The banner ratio strings are optional; a missing resource leaves the previous
            // values.
            AppSettings.ratioStandard = getString(R.string.banner_ratio_home);
            AppSettings.ratioWide = getString(R.string.banner_ratio_camera);
            AppSettings.ratioDefault = getString(R.string.banner_ratio_gallary);
        } catch (Exception e) {
        }

        // Defaults to 5 when never stored.
        AppSettings.nativeBannerPreloadSize = prefs.getInt("nativeBannerPreloadSize", 5);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30000 means OpenGL ES
        // 3.0 or higher.
        AppSettings.supportsGles3 = am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;

        // A run that starts before camera-first onboarding has been stored marks the install as
        // is533User and saves it; later runs read the stored flag.
        cameraFirst = prefs.getBoolean("isCameraFirst", false);
        if (!cameraFirst) {
            is533User = true;
            prefs.edit().putBoolean("is533User", true).apply();
        } else {
            is533User = prefs.getBoolean("is533User", false);
        }
        cameraFirstFlag = cameraFirst;
        isFastFlash = prefs.getBoolean("pref_is_fast_flash", false);
        AppSettings.isDefConShot = prefs.getBoolean("isDefConShot", false);
        // Set true on every start, so the JPEG path restarts the preview after each shot.
        AppSettings.isRestartPreview = true;
        // Shared settings are loaded before the start-page rule below, which reads
        // AppSettings.startPage.
        loadSettings(prefs);
        // the chosen start page opens on its camera
        if (AppSettings.startPage != AppSettings.CameraPage.START_PAGE_MAIN)
            prefs.edit().putInt("cameraId", AppSettings.startPage == AppSettings.CameraPage.BEAUTY_CAMERA_FRONT ? 1 : 0).apply();
        // -1 defaults mean the preview blur and grid were never chosen.
        AppSettings.previewBlur = prefs.getInt("isPreviewBlur", -1);
        AppSettings.gridType = prefs.getInt("mGridType", -1);
        AppSettings.currentStep = prefs.getInt("timer", 0);
        rateEnabled = prefs.getBoolean("mIsRate", false);
        rateInitCount = prefs.getInt("mRateInitCount", 1);
        alertRateCount = prefs.getInt("mAlertRateCount", 3);
        // The rate counter rises by one on every start.
        prefsEditor.putInt("mRateInitCount", rateInitCount + 1).apply();
        appRunCount = prefs.getInt("AppRunCount", 1);
        // Stops counting at 1000, so the stored value never passes 1000.
        if (appRunCount < 1000) {
            prefsEditor.putInt("AppRunCount", appRunCount + 1);
            prefsEditor.apply();
        }

        Logger.d("Casey", "App run Count : " + appRunCount);
        newFilterEnabled = prefs.getBoolean("isFilterNew180918", true);

        // Each camera keeps its own ratio: the front defaults to 4:3 and the rear to full screen,
        // stored as enum ordinals.
        if (getCameraId() == 1) {
            pictureRatio = PictureRatio.values()[prefs.getInt("frontPicMode", PictureRatio.PIC_4X3.ordinal())];
        } else {
            pictureRatio = PictureRatio.values()[prefs.getInt("rearPicMode", PictureRatio.PIC_FULL.ordinal())];
        }

        // Full ratio falls back to 4:3 in memory when the device can't show it; the stored choice
        // is left unchanged.
        if (!FileNames.isFullRatioSupported(this) && pictureRatio == PictureRatio.PIC_FULL) {
            fullRatioSupported = false;
            pictureRatio = PictureRatio.PIC_4X3;
        }
    }

    /**
     * Each of these lookups finds a fragment by tag and returns null when none is attached or the
     * cast fails, so every caller checks for null first.
     */
    private CameraFragment an() {
        try {
            return (CameraFragment) getSupportFragmentManager().findFragmentByTag(CameraFragment.TAG);
        } catch (Exception e) {
            return null;
        }
    }

    private FragmentSetting ao() {
        try {
            return (FragmentSetting) getSupportFragmentManager().findFragmentByTag(FragmentSetting.TAG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * New-style result screen, added by showLandingFragment.
     */
    private FragmentLanding ap() {
        try {
            return (FragmentLanding) getSupportFragmentManager().findFragmentByTag(FragmentLanding.TAG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Old-style result screen with the three-second auto close, added by showResultLanding.
     */
    private FragmentLandingOld aq() {
        try {
            return (FragmentLandingOld) getSupportFragmentManager().findFragmentByTag(FragmentLandingOld.TAG);
        } catch (Exception e) {
            return null;
        }
    }

    private CameraUIFragment getCameraUIFragment() {
        try {
            return (CameraUIFragment) getSupportFragmentManager().findFragmentByTag(CameraUIFragment.TAG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Share sheet, added by shareImage.
     */
    private ShareFragment as() {
        try {
            return (ShareFragment) getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order: settings, result screens, share sheet, stickers, UI
        // fragment, unfinished collage, countdown, video mode, busy state; only when none applies
        // does the activity close.
        if (ao() != null) {
            ao().handleBack();
            return;
        }

        // The new result screen may consume back itself; otherwise it is detached.
        if (ap() != null) {
            if (ap().onBackPressed()) return;

            detachLanding();
            return;
        }

        if (aq() != null) {
            detachLandingOld();
            return;
        }

        if (as() != null) {
            as().remove();
            return;
        }

        if (getStickerFragment() != null && getStickerFragment().isVisible()) {
            //remove sticker selector and update main buttons
            if (!getStickerFragment().onBackPressed()) {
                toggleStickerFragment(false, false);
            }
            return;
        }

        if (getCameraUIFragment() != null && getCameraUIFragment().onBackPressed()) {
            return;
        }

        // maxPictureSize above 0 means at least one collage cell is taken; back then drops the
        // partial collage, unless a cell is still being drawn.
        if (collageSession != null && AppSettings.maxPictureSize > 0) {
            // a cell still being drawn keeps the canvases until it is done
            if (capturing) return;
            //reset an unfinished collage
            AppSettings.maxPictureSize = 0;
            // Counters and draw size are reset with the canvases, so the next shot starts a new
            // collage at cell 0.
            AppSettings.collageShotCount = 0;
            collageSize = null;

            // Each bitmap is recycled at most once and its canvas reference dropped with it.
            if (collageBitmap != null) {
                if (!collageBitmap.isRecycled()) collageBitmap.recycle();
                collageBitmap = null;
                collageCanvas = null;
            }
            if (originBitmap != null) {
                if (!originBitmap.isRecycled()) originBitmap.recycle();
                originBitmap = null;
                originCanvas = null;
            }

            if (stickerCollageBitmap != null) {
                if (!stickerCollageBitmap.isRecycled()) stickerCollageBitmap.recycle();
                stickerCollageBitmap = null;
                collageOverlayCanvas = null;
            }

            // Tells the UI to clear the collage progress.
            EventBus.getInstance().post(new CameraEvents.SlideEvent(SlidePhase.RESET, AppSettings.maxPictureSize, AppSettings.collageShotCount));
            return;
        }

        // A running countdown is cancelled by removing its next tick; capturing is cleared and the
        // timer setting re-announced so the UI resets its display.
        if (uiHandler.hasMessages(MSG_TIMER)) {
            //stopping the clock
            uiHandler.removeMessages(MSG_TIMER);
            capturing = false;
            EventBus.getInstance().post(new CameraEvents.TimerEvent(AppSettings.currentStep));
            return;
        }

        // Back from video mode returns to picture mode instead of closing.
        if (captureMode.isVideo()) {
            changeCaptureMode(CaptureMode.PICTURE, false);
            return;
        }

        // While a shot is being taken or saved, back is ignored.
        if (saving || capturing) {
            return;
        }

        // Nothing else claimed back, so the activity closes normally.
        super.onBackPressed();
    }

    /**
     * change picture ratio
     */
    @Override
    public void changePictureRatio(PictureRatio toRatio, RegionInfo session, boolean fromSetting) {
        // The worker builds the new ratio and collage region; the result runs on the subscribing
        // thread and updates the preview size first.
        cameraWorker.buildPhotoResult(toRatio, session).firstOrError().subscribe(new SingleObserver<CameraEvents.RegionEvent>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(CameraEvents.RegionEvent pictureChanged) {
                pictureRatio = pictureChanged.getRatio();
                collageSession = pictureChanged.getRegion();
                //change preview
                previewSize.computeSize(pictureRatio);

                // A collage records its region count and leaves the stored ratio alone; a plain
                // ratio change is stored for the current camera's side.
                if (collageSession != null) {
                    collageCount = pictureChanged.getRegion().regions.size();
                } else {
                    if (prefs != null && cameraManager != null) {
                        prefs.edit().putInt(cameraManager.getCameraHelper().isFrontCamera() ? "frontPicMode" : "rearPicMode", pictureRatio.ordinal()).apply();
                    }
                }
                // The UI fragments resize their preview and overlays from this event.
                EventBus.getInstance().post(new CameraEvents.RegionEvent(pictureRatio, collageSession));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("error : " + e.toString());
            }
        });
    }

    @Override
    public void disableFullRatio() {
        // Stored so the full ratio isn't offered again, then the screen moves to 4:3 without a
        // collage.
        prefs.edit().putBoolean("pref_support_full_ratio", false).apply();
        changePictureRatio(PictureRatio.PIC_4X3, null, true);
    }

    @Override
    public void changeCaptureMode(CaptureMode captureMode, boolean byUser) {
        // Mode changes are refused while a shot is being taken or saved, and a change to the
        // current mode does nothing.
        if (capturing || saving) {
            return;
        }
        if (captureMode == this.captureMode) {
            return;
        }
        // The worker checks the new mode before it is applied.
        cameraWorker.checkCaptureMode(captureMode).firstOrError().subscribe(new SingleObserver<CaptureMode>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(CaptureMode c) {
                CameraActivity.this.captureMode = c;
                // Video drops any collage, and timer steps above 5 are reset to 0 and
                // re-announced.
                if (c.isVideo()) {
                    collageSession = null;
                    if (AppSettings.currentStep > 5) {
                        AppSettings.currentStep = 0;
                        EventBus.getInstance().post(new CameraEvents.TimerEvent(AppSettings.currentStep));
                    }
                } else {
                    // Picture mode goes back to continuous-picture focus, or auto focus if that is
                    // unsupported.
                    if (!setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                }
                EventBus.getInstance().post(new CameraEvents.CaptureModeEvent(CameraActivity.this.captureMode, byUser));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("error : " + e.toString());
                // Only errors whose message contains "arm" show the unsupported-video toast; other
                // errors are only logged.
                if (e.getMessage().contains("arm")) {
                    showToast(true, getString(R.string.video_not_supported));
                }
            }
        });
    }

    @Override
    public void notifyCameraFacing() {
        // Tells the UI which side the camera now faces.
        EventBus.getInstance().post(new CameraEvents.OnCameraSwitchUiEvent(cameraManager.getCameraHelper().isFrontCamera()));
    }

    @Override
    public void onSeekBarChanged(int id, int value, CameraAction state) {
        // Beauty slider: release stores the value under the current camera's key, falling back to
        // the front key if the camera can't be queried; movement applies it live through the
        // scaled range.
        if (id == R.id.sb_beauty) {
            if (state == CameraAction.STOP) {
                try {
                    if (cameraManager.getCameraHelper().isFrontCamera()) {
                        prefsEditor.putInt("newBeautyLevel", value).apply();
                    } else {
                        prefsEditor.putInt("newBeautyLevelBack", value).apply();
                    }
                } catch (Exception e) {
                    prefsEditor.putInt("newBeautyLevel", value).apply();
                }
            } else if (state == CameraAction.CHANGE) {
                if (filterManager != null) {
                    beautyLevel = value;
                    filterManager.setBeautyLevel(FileNames.scaleRange(value, 0.0F, 1.0F));
                    EventBus.getInstance().post(new CameraEvents.NotifyNewFilterEvent());
                }
            }
        } else if (id == R.id.sb_cykik) {
            // Cykik slider: the shader group is rebuilt only when the value crosses zero. Going 0
            // to 5 rebuilds, 5 to 7 does not, and 7 to 0 rebuilds; the rebuild uses currentFilter.
            if (state == CameraAction.CHANGE) {
                EventBus.getInstance().post(new CameraEvents.NotifyCykikEvent(value));
                cykikActive = value > 0;
                // rebuild the filter when cykik is switched on or off
                if (value == 0 && cykikLevel > 0 || value > 0 && cykikLevel == 0) {
                    EventBus.getInstance().post(new CameraEvents.FilterEvent(filterManager.createFilterGroup(this,
                        currentFilter.getFilter().getShaderType(), currentFilter.getStrength(), currentFilter.getFilter().getBlendType(),
                        currentFilter.getFilter().getTextureName(), currentFilter.getFilter().getBlendTexture(), true)));
                }
                // Stored after the comparison above, so the next change is compared with this
                // value.
                cykikLevel = value;
            }
        } else if (id == R.id.sb_exposure) {
            // Exposure goes straight to the shader with no scaling.
            if (filterManager != null) {
                filterManager.setExposure(value);
            }
        }
    }

    @Override
    public void onFilterButtonClick() {
        // No filter change while a shot is being taken, since the capture uses filterResult.
        if (capturing) {
            return;
        }
        if (filterController != null) {
            filterController.applyRandomFilter();
        }
    }

    @Override
    public void toggleTouchShot() {
        // The stored "isTouchShot" value then takes priority over the camera-index default in
        // loadSettings.
        AppSettings.isTouchBlocked = !AppSettings.isTouchBlocked;
        if (prefs != null) prefs.edit().putBoolean("isTouchShot", AppSettings.isTouchBlocked).apply();

        EventBus.getInstance().post(new CameraEvents.TouchSettingEvent(AppSettings.isTouchBlocked));
    }

    @Override
    public void toggleVignette() {
        // 0 means on and -1 off, the same encoding used by the pref and AppSettings.exposureLevel.
        vignetteEnabled = !vignetteEnabled;
        if (filterManager != null) {
            filterManager.setVignette(vignetteEnabled ? 0 : -1);
        }

        // Re-sending the current filter rebuilds the preview shader with the new vignette.
        if (filterController != null) {
            filterController.refreshCurrentFilter();
        }

        AppSettings.exposureLevel = vignetteEnabled ? 0 : -1;
        if (prefsEditor != null) {
            prefsEditor.putInt("isPreviewVinnet", AppSettings.exposureLevel).apply();
        }

        EventBus.getInstance().post(new CameraEvents.VignetteSettingEvent(vignetteEnabled));
    }

    @Override
    public void changeGrid() {
        // The worker picks the next grid type from the current one and prefs; the result arrives
        // on the subscribing thread.
        cameraWorker.cycleGridType(AppSettings.gridType, prefs).firstOrError().subscribe(new SingleObserver<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.i("changeGrid onSubscribe");
            }

            @Override
            public void onSuccess(Integer integer) {
                Logger.i("changeGrid onSuccess : " + integer);
                AppSettings.gridType = integer;
                EventBus.getInstance().post(new CameraEvents.NotifyGridModeEvent(AppSettings.gridType));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("changeGrid onError : " + e.toString());
            }
        });
    }

    @Override
    public void changeFlash() {
        cameraWorker.cycleFlashMode(AppSettings.flashMode, prefs).firstOrError().subscribe(new SingleObserver<FlashMode>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.i("changeFlash onSubscribe");
            }

            @Override
            public void onSuccess(FlashMode flashMode) {
                Logger.i("changeFlash onSuccess : " + flashMode);
                AppSettings.flashMode = flashMode;
                // frontFlashOnly is true on the front camera when it lists no flash modes or fewer
                // than two.
                boolean frontFlashOnly = cameraManager != null && cameraManager.getCameraHelper() != null
                    && cameraManager.getCameraHelper().isFrontCamera()
                    && (cameraManager.getCameraHelper().getSupportedFlashModes() == null
                    || cameraManager.getCameraHelper().getSupportedFlashModes().size() < 2);
                EventBus.getInstance().post(new CameraEvents.FlashControlEvent(AppSettings.flashMode, frontFlashOnly));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("changeFlash onError : " + e.toString());
            }
        });
    }

    @Override
    public void changeBrightness() {
        // Flips the stored brightness-control visibility through the worker.
        cameraWorker.toggleBrightnessVisible(AppSettings.isAnimating, prefs).firstOrError().subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.i("changeBright onSubscribe");
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.i("changeBright onSuccess : " + aBoolean);
                AppSettings.isAnimating = aBoolean;
                EventBus.getInstance().post(new CameraEvents.BrightnessEvent(AppSettings.isAnimating));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("changeBright onError : " + e.toString());
            }
        });
    }

    @Override
    public void changeTimer() {
        // The video flag is passed so the worker can pick the timer steps for the current mode.
        cameraWorker.cycleTimer(AppSettings.currentStep, captureMode.isVideo(), prefs).firstOrError().subscribe(new SingleObserver<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.i("changeTimer onSubscribe");
            }

            @Override
            public void onSuccess(Integer integer) {
                Logger.i("changeTimer onSuccess : " + integer);
                AppSettings.currentStep = integer;
                EventBus.getInstance().post(new CameraEvents.TimerEvent(AppSettings.currentStep));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("changeTimer onError : " + e.toString());
            }
        });
    }

    @Override
    public void requestShowResultChange() {
        // Toggles whether the result preview is shown after a shot.
        onPrimaryAction();
    }

    @Override
    public void onShutterClick() {
        // Ignored while a shot runs, settings are open, first-run steps are pending or the
        // front-flash delay is live.
        if (capturing || ao() != null || (pendingActions != null && !pendingActions.isEmpty()) || (flashDelaySubscription != null && !flashDelaySubscription.isDisposed())) {
            return;
        }

        // With a result screen open, a shutter tap only closes it.
        if (ap() != null) {
            ap().remove();
            return;
        }

        if (aq() != null) {
            aq().remove();
            return;
        }
        // Storage must be granted first; the granted callback for this code does nothing, so a
        // second tap takes the shot.
        if (checkOrRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            PERMISSION_CAPTURE_STORE) == JPActivity.PermissionResult.ALL_GRANTED) {
            startCaptureWithDelay();
        }
    }

    /**
     * Timer step 0 shoots at once. Otherwise the first MSG_TIMER carries the step in arg1 and
     * handleMessage counts down one per second; with step 3 the ticks are 3, 2, 1, 0 and the shot
     * comes about three seconds later. The hasMessages check stops a second countdown.
     */
    private void startCaptureWithDelay() {
        if (capturing || saving) {
            return;
        }
        if (AppSettings.currentStep == 0) {
            takePicture();
        } else {
            if (uiHandler != null && !uiHandler.hasMessages(MSG_TIMER)) {
                Message message = Message.obtain();
                message.what = MSG_TIMER;
                message.arg1 = AppSettings.currentStep;
                uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Same countdown as startCaptureWithDelay, ending in startVideoRecording, which handleMessage
     * picks because captureMode is video.
     */
    private void startCaptureWithDelayAlt() {
        if (capturing || saving) {
            return;
        }

        if (AppSettings.currentStep == 0) {
            startVideoRecording();
        } else {
            if (uiHandler != null && !uiHandler.hasMessages(MSG_TIMER)) {
                Message message = Message.obtain();
                message.what = MSG_TIMER;
                message.arg1 = AppSettings.currentStep;
                uiHandler.sendMessage(message);
            }
        }
    }

    private void takePicture() {
        // Collage path: the frame is taken from the preview and arrives in onCollageCapture.
        if (collageSession != null) {
            if (cameraManager == null || cameraManager.getCameraHelper() == null) return;
            if (cameraManager.getCameraHelper().getCamera() == null) return;
            capturing = true;
            // The mirror is kept only for camera index 1 and only when isFlipLeft is set.
            boolean snapBack = false;
            // Frame rotation: 90 for the rear camera and 270 for the front.
            int orientation = 90;
            try {
                if (cameraManager.getCameraHelper().getCameraId() == 1) snapBack = AppSettings.isFlipLeft;
            } catch (Exception e) {
            }
            try {
                if (cameraManager.getCameraHelper().isFrontCamera()) orientation = 270;
            } catch (Exception e) {
            }

            EventBus.getInstance().post(new CameraEvents.NotifyCaptureEvent());
            // Front camera with flash on waits one second behind a screen-flash event; any other
            // case captures right away.
            if (cameraManager == null || cameraManager.getCameraHelper() == null || !(cameraManager.getCameraHelper().isFrontCamera() && AppSettings.flashMode != FlashMode.OFF)) {
                cameraManager.captureMuteModeColl(this, orientation, snapBack, AppSettings.isSaveOrig);
            } else {
                EventBus.getInstance().post(new CameraEvents.FlashDelayEvent());
                int finalOrientation = orientation;
                boolean finalSnapBack = snapBack;
                flashDelaySubscription = Completable.timer(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(() -> captureMuteMode(finalOrientation, finalSnapBack));
            }
        } else {
            // Frozen before the capture so a phone turned during the shot doesn't change the saved
            // orientation.
            lockCaptureOrientation();

            //start prepare for capture
            cameraWorker.prepareCapture(this, captureMode, captureOption).firstOrError().subscribe(new SingleObserver<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // capturing is set on subscribe, before the worker answers, so repeated taps
                    // are refused at once.
                    capturing = true;
                    // The engine gets the orientation read when the shot began, since
                    // onOrientationChanged stops updating it while capturing.
                    if (EngineSettings.orientation != deviceOrientation) {
                        EngineSettings.orientation = deviceOrientation;
                    }
                    Logger.e(" !! pic go" + pictureRatio + " " + (collageSession != null));
                    MemoryUtil.release();
                    if (uiHandler != null) {
                        uiHandler.removeMessages(5861);
                        uiHandler.removeMessages(5862);
                    }

                    // Analytics failures are swallowed so tracking can't stop the shot.
                    try {
                        AnalyticsTracker.getInstance(CameraActivity.this).logTypedEvent("picture_shot", AnalyticsTracker.EventType.ACTION
                            , "filter_name"
                            , cameraManager != null ? (cameraManager.getCameraHelper().isFrontCamera() ? "front" : "rear") : "unknown"
                            , "beauty_level"
                            , String.valueOf(beautyLevel)
                            , "pic_quality"
                            , AppSettings.qualityLevel == null ? "unknown" : (AppSettings.qualityLevel == AppSettings.Quality.HIGH ? "high" : (AppSettings.qualityLevel == AppSettings.Quality.MEDIUM ? "medium" : "row"))
                            , "is_flip"
                            , AppSettings.isFlipLeft ? "true" : "false"
                            , "is_sticker"
                            , (getStickerFragment() != null && getStickerFragment().isSortShowing()) ? "true" : "false"
                            , "cykik_level"
                            , String.valueOf(cykikLevel)
                            , "shot_size"
                            , pictureRatio != null ? pictureRatio.getRatio() : "unknown");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onSuccess(Boolean aBoolean) {
                    // The worker's answer picks a preview-frame capture (true) or a full JPEG
                    // capture (false); an active cykik effect always forces the preview frame.
                    if (cykikActive) aBoolean = true;
                    // The one-second screen-flash delay applies only to the front camera with
                    // flash on and no hardware flash.
                    if (cameraManager != null && cameraManager.getCameraHelper() != null && cameraManager.getCameraHelper().isFrontCamera() && AppSettings.flashMode != FlashMode.OFF && !flashSupported) {
                        EventBus.getInstance().post(new CameraEvents.FlashDelayEvent());
                        final boolean fromPreview = aBoolean;
                        flashDelaySubscription = Completable.timer(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .subscribe(new Action() {
                                @Override
                                public void run() throws Exception {
                                    captureAfterTimer(fromPreview);
                                }
                            });
                    } else {
                        captureAfterTimer(aBoolean);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // The UI gets a capture-failure event with 3000, and capturing is cleared so
                    // the shutter works again.
                    EventBus.getInstance().post(new CameraEvents.CaptureFailEvent(3000));
                    e.printStackTrace();
                    capturing = false;
                }
            });
        }
    }

    private void captureMuteMode(int orientation, boolean snapBack) throws Exception {
        // Deferred collage capture, run by the front-flash timer.
        cameraManager.captureMuteModeColl(this, orientation, snapBack, AppSettings.isSaveOrig);
    }

    private void captureAfterTimer(boolean fromPreview) {
        // Preview-frame path: only failures are handled in this observer, by reporting the failure
        // and clearing capturing.
        if (fromPreview) {
            cameraWorker.muteCapture(shutterCallback, AppSettings.captureOrientation).firstOrError().subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<CapturedImage>() {

                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onSuccess(CapturedImage o) {}

                @Override
                public void onError(Throwable e) {
                    EventBus.getInstance().post(new CameraEvents.CaptureFailEvent(3000));
                    capturing = false;
                }
            });
        } else {
            // JPEG path: the bytes arrive in pictureCallback, so this observer only arms the
            // timeout.
            cameraWorker.captureSingle(shutterCallback, pictureCallback).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Fast-flash and first-run-flagged users get the capture notice and the new
                    // result screen as soon as the capture starts.
                    if (isFastFlash || is533User) {
                        EventBus.getInstance().post(new CameraEvents.NotifyCaptureEvent());
                        if (AppSettings.isLandscape && !imageCaptureIntent && !videoCaptureIntent) {
                            showLandingFragment();
                        }
                    }
                    // If no picture reaches pictureCallback within three seconds, handleMessage
                    // reports the failure and clears capturing.
                    uiHandler.sendEmptyMessageDelayed(MSG_CAPTURE_TIMEOUT, 3000L);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(Object o) {

                }
            });
        }
    }

    private void startVideoRecording() {
        // Recording also needs the microphone; when the request goes out, the granted callback for
        // this code calls this method again.
        pendingPermission = true;
        if (checkOrRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.RECORD_AUDIO}, PERMISSION_VIDEO_STORE_CORE) != JPActivity.PermissionResult.ALL_GRANTED) {
            return;
        }

        pendingPermission = false;
        // The camera fragment is reached through its callback interface; without it nothing is
        // recorded.
        CameraCallback3 camera = an();
        if (camera != null) {
            // The sticker overlay is rebuilt before recording and the sticker view told recording
            // has started.
            if (getStickerFragment() != null) {
                refreshStickerBitmap();
                if (getStickerFragment().isSortShowing()) getStickerFragment().onRecordStart();
            }
            // Continuous-video focus, or auto focus if unsupported.
            if (!setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            // The fragment gets the sticker overlay and the orientation frozen when the shot was
            // set up.
            camera.onPictureReady(stickerBitmap, capturedOrientation);
        }
    }

    /**
     * Renders the sticker view into a screen-sized bitmap and crops it to the preview. With a 1:1
     * preview of 1080x1080 and squareOffset 300 the crop covers rows 300 to 1380; for other ratios
     * the crop starts at the top when the screen is tall enough, and otherwise the uncropped
     * screen bitmap is returned.
     */
    private Bitmap ax() {
        Bitmap bitmap = null;
        if (getStickerFragment() != null) {
            DisplayHelper.getInstance(this).measureScreen();
            bitmap = Bitmap.createBitmap(AppSettings.screenSize.x, AppSettings.screenSize.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            getStickerFragment().drawSortView(canvas);

            if (pictureRatio == PictureRatio.PIC_1X1) {
                if ((int) AppSettings.squareOffset + previewSize.getHeight() <= bitmap.getHeight()) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, (int) AppSettings.squareOffset, previewSize.getWidth(), previewSize.getHeight());
                }
            } else if (bitmap.getHeight() >= previewSize.getHeight()) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, previewSize.getWidth(), previewSize.getHeight());
            } else {
                try {
                    if (bitmap == null) {
                        new Throwable("sticker bitmap is null");
                    } else if (previewSize == null) {
                        new Throwable("previewSize is null");
                    } else {
                        new Throwable("y + height must be <= bitmap.height() : " + bitmap.getHeight() + " / " + previewSize.getHeight());
                    }
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Creates the filtered result bitmap, shows it and saves it.
     */
    private void createCapturedImage(CapturedImage image, boolean forcedSave) {
        // The worker applies filterResult to the image; startTime is taken when this observer is
        // created, and forcedSave is true only for the combined collage.
        cameraWorker.createCapturedImage(forcedSave, image, filterResult)
            .firstOrError().subscribe(new SingleObserver<Bitmap>() {
                final long startTime = System.currentTimeMillis();
                final boolean flagCopy = forcedSave;

                @Override
                public void onSubscribe(Disposable d) {
                    Logger.i("createCapturedImage onSubscribe");
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        new Throwable("createCapturedImage2 Bitmap is " + (bitmap == null ? "null" : "recycled"));
                    }
                    Logger.i("createCapturedImage onSuccess");
                    EventBus.getInstance().post(new CameraEvents.FilterDoneUiEvent(bitmap));
                    // The result is shown only when result preview is on and the screen wasn't
                    // opened by a capture intent; older users get the scaled old-style screen, the
                    // others the new screen.
                    if (AppSettings.isLandscape && !imageCaptureIntent && !videoCaptureIntent) {
                        if (!isFastFlash && !is533User) {
                            showResultLanding(bitmap, startTime);
                        } else {
                            if (ap() != null) ap().showResult(bitmap, startTime);
                        }
                    }

                    //saving files
                    saveImageFromData(image, startTime, flagCopy);
                }

                @Override
                public void onError(Throwable e) {
                    Logger.e("!! createCapturedImage error : " + e.toString());
                    if (ap() != null) ap().showSaveError();
                }
            });
    }

    private void saveImageFromData(CapturedImage capturedImage, long startTime, boolean flagCopy) {
        // a capture request without an output of its own gets the photo saved as usual, and its place
        boolean toCallersOutput = imageCaptureIntent && AppSettings.lastPhotoUri != null && !AppSettings.lastPhotoUri.toString().isEmpty();
        // Saving runs on the io scheduler and reports on the main thread; toCallersOutput is true
        // only for an image capture intent with a non-empty stored photo URI.
        cameraWorker.saveImage(this, uiHandler, startTime, capturedImage.mirrorBitmap, capturedImage.mainBitmap, flagCopy, AppSettings.lastLocation
                , previewSize, capturedImage.isFromPreview, toCallersOutput)
                .firstOrError().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<CameraEvents.SavedUriEvent>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.i("saveImageFromData onSubscribe");
                        // saving is set on subscribe, so the gallery, mode changes and back are
                        // blocked until the save ends.
                        saving = true;
                    }

                    @Override
                    public void onSuccess(CameraEvents.SavedUriEvent result) {
                        // A capture intent ends here: with the picture saved to the caller's
                        // output the result carries no data, otherwise EXTRA_OUTPUT holds the
                        // saved URI, or the thumbnail URI when the first is null; then the
                        // activity finishes.
                        if (imageCaptureIntent) {
                            if (result.isSaved()) {
                                CameraActivity.this.setResult(RESULT_OK);
                            } else {
                                Intent intent = new Intent();
                                // the original's place where one was kept, else the saved picture's
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, result.getUri() != null ? result.getUri() : result.getThumbUri());
                                CameraActivity.this.setResult(RESULT_OK, intent);
                            }

                            capturing = false;
                            saving = false;
                            MemoryUtil.release();
                            finish();
                        } else {
                            // Normal use: the save result goes to the UI and MSG_CAPTURED_PICTURE
                            // checks whether the save manager has finished.
                            EventBus.getInstance().post(result);
                            if (uiHandler != null)
                                uiHandler.sendEmptyMessage(MSG_CAPTURED_PICTURE);
                            capturing = false;
                            saving = false;
                            // A saved collage resets the collage progress in the UI.
                            if (collageSession != null) {
                                EventBus.getInstance().post(new CameraEvents.SlideEvent(SlidePhase.RESET, AppSettings.maxPictureSize, AppSettings.collageShotCount));
                            }
                        }

                        if (ap() != null) ap().showSaved();
                    }

                    @Override
                    public void onError(Throwable e) {
                        capturing = false;
                        saving = false;
                        // The error shows on the new result screen if attached, otherwise as a
                        // toast.
                        if (ap() != null) {
                            ap().showSaveError();
                        } else {
                            EventBus.getInstance().post(new CameraEvents.ToastEvent(getString(R.string.error_camera_save), true));
                        }
                        Logger.e("!! saveImageFromData error : " + e.toString());
                    }
                });
    }

    /** A new result screen replaces any still shown. */
    private void prepareLanding() {
        // Both result-screen types are cleared, and the old screen's auto-close timer with it.
        if (ap() != null) ap().remove();
        detachLandingOld();
    }

    /** Back from the result screen: the preview runs again. */
    @Override
    public void restoreFromLanding() {
        // Restarts only when the preview is stopped, so a running preview isn't interrupted.
        if (cameraManager != null && !cameraManager.isPreviewing()) cameraManager.restartPreview();
    }

    /**
     * New-style result screen; its back button detaches it and share opens the share sheet for the
     * saved file path.
     */
    private void showLandingFragment() {
        prepareLanding();
        FragmentLanding landing = FragmentLanding.newInstance();
        landing.setActionListener((i, path, thumb) -> onLandingAction(i, path, thumb));
        getSupportFragmentManager().beginTransaction().add(R.id.frame_landing, landing, FragmentLanding.TAG).commitAllowingStateLoss();
    }

    private void onLandingAction(int action, String str01, String str02) {
        switch (action) {
            case R.id.btn_back:
                detachLanding();
                break;
            case R.id.btn_share:
                // The first string is the saved file path; the second is not used here.
                shareImage(Uri.fromFile(new File(str01)));
                break;
        }
    }

    /**
     * Old-style result screen. The preview is 90% of the screen width for a collage and 66.66%
     * otherwise, with height scaled to match: on a 1080-wide screen a 3000x4000 result becomes
     * 719x958.
     */
    private void showResultLanding(Bitmap resultBitmap, long saveTime) {
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            new Throwable("result bitmap is " + (resultBitmap == null ? "null" : "recycled"));
            return;
        }

        prepareLanding();

        int width;
        if (collageSession != null) {
            width = (int) (AppSettings.screenSize.x * 0.9);
        } else {
            width = (int) (AppSettings.screenSize.x * 0.6666);
        }

        // The height multiply stays in int before the division, and the result is truncated.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(resultBitmap, width, (int) ((float) (resultBitmap.getHeight() * width) / resultBitmap.getWidth()), true);

        FragmentLandingOld landing = FragmentLandingOld.newInstance(saveTime);
        landing.setPreviewBitmap(scaledBitmap);
        landing.setListener((i, path, name) -> onLandingOldAction(i, path, name));
        getSupportFragmentManager().beginTransaction().add(R.id.frame_landing, landing, FragmentLandingOld.TAG).commitAllowingStateLoss();

        // close the result preview after 3 seconds
        resultTimeoutSubscription = Completable.timer(3L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe(this::dismissResultLanding);
    }

    private void onLandingOldAction(int action, String str01, String str02) {
        switch (action) {
            case R.id.btn_share:
                detachLanding();
                shareImage(Uri.fromFile(new File(str01)));
                break;
            case R.id.btn_delete:
                Logger.e("click delete");
                // Delete is refused while a save is still writing the files.
                if (saving) return;
                detachLanding();
                // Both files named by the screen are deleted by the worker, and the UI is told
                // once that completes.
                cameraWorker.deleteImageFiles(this, str01, str02).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Logger.i("deleteImage onSubscribe");
                    }

                    @Override
                    public void onComplete() {
                        Logger.i("deleteImage onComplete");
                        EventBus.getInstance().post(new CameraEvents.DeleteImageEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.i("deleteImage onError : " + e.toString());
                    }
                });
                break;
            case R.id.btn_ad:
                detachLanding();
                break;
            case R.id.tev_image: {
                detachLanding();
                // Opens the gallery showing the first item.
                openGallery(true);
            }
            break;

        }
    }

    private void dismissResultLanding() throws Exception {
        // Target of the three-second auto close.
        detachLandingOld();
    }

    private void detachLanding() {
        Logger.e("robin CameraActivity detachLandingFragment");
        // Users with neither fast flash nor the first-run flag only ever see the old-style screen,
        // so only that one is detached.
        if (!isFastFlash && !is533User) {
            detachLandingOld();
            return;
        }
        if (ap() != null) {
            ap().remove();
            EventBus.getInstance().post(new CameraEvents.ForceBannerAutoLayoutEvent());
        }

        // The share sheet opened from the new screen is closed with it.
        if (as() != null) as().remove();
    }

    private void detachLandingOld() {
        Logger.e("robin CameraActivity detachLandingFragment");
        // The auto-close timer is disposed first, so it can't fire after a manual close.
        if (resultTimeoutSubscription != null && !resultTimeoutSubscription.isDisposed()) {
            resultTimeoutSubscription.dispose();
        }
        if (aq() != null) {
            aq().remove();
            EventBus.getInstance().post(new CameraEvents.ForceBannerAutoLayoutEvent());
        }
    }

    private void shareImage(Uri str01) {
        // The share sheet's chosen app closes the result screen and then receives the image.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_share, ShareFragment.newInstance(new ShareFragment.ShareListener() {
            @Override
            public void onAppSelected(Thumbnail pkg) {
                detachLanding();
                try {
                    AnalyticsTracker.getInstance(CameraActivity.this).logEvent("Share_Clcik", "Share", "Click", "Camera");
                } catch (Exception e) {
                    Logger.e("sendFirebaseAnalytics error");
                }
                sendToApp(pkg.getTitle(), str01);
            }
        }), ShareFragment.TAG).commitAllowingStateLoss();
    }

    private void sendToApp(String packageName, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The title "..." means no target package is set, so the system resolves the handler.
        if (!packageName.equals("...")) intent.setPackage(packageName);
        // File URIs are converted to shareable ones; content URIs are passed as they are.
        intent.putExtra(Intent.EXTRA_STREAM, !uri.toString().contains("content://") ? FileNames.toShareableUri(this, uri) : uri);

        try {
            startActivity(intent);
        } catch (Exception e) {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(goToMarket);
            e.printStackTrace();
        }
    }

    @Override
    public void startVideoCapture() {
        startCaptureWithDelayAlt();
    }

    @Override
    public void openGallery(boolean onlyImages) {
        // The gallery is unavailable when the screen was opened to capture for another app.
        if (imageCaptureIntent || videoCaptureIntent) {
            return;
        }

        if (saving || capturing) {
            return;
        }

        // With a result screen open, the gallery tap only closes it.
        if (ap() != null) {
            ap().remove();
            return;
        }

        if (aq() != null) {
            aq().remove();
            return;
        }

        galleryRequested = true;
        // When storage still has to be granted, the granted callback reopens the gallery with
        // onlyImages false.
        if (checkOrRequestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            PERMISSION_GALLERY_STORE) != JPActivity.PermissionResult.ALL_GRANTED) {
            return;
        }
        pendingPermission = false;
        EventBus.getInstance().post(new CameraEvents.GoingToGalleryEvent());

        try {
            AnalyticsTracker.getInstance(this).logTypedEvent("gallery_click", AnalyticsTracker.EventType.ACTION, "click_source", "camera");
        } catch (Exception e) {
        }

        Intent intent = new Intent(this, ActivityAlbum.class);
        intent.putExtra("showFirstOne", onlyImages);
        // Tells the album which mode the camera was in.
        intent.putExtra(captureMode.isVideo() ? "fromVideo" : "isFromCamera", true);

        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the gallery: the visible filter list is rebuilt and memory released;
        // RESULT_GALLERY_FINISH closes the camera as well.
        if (requestCode == REQUEST_GALLERY) {
            if (filterController != null) {
                filterController.rebuildVisibleList();
            }

            MemoryUtil.release();
            if (resultCode == RESULT_GALLERY_FINISH) {
                finish();
            }
        } else if (requestCode == REQUEST_GPS_SETTINGS) {

            // Location settings result: OK requests a location and turns geotagging on, cancel
            // turns it off, and anything else leaves it unchanged.
            switch (resultCode) {
                case RESULT_OK:
                    LocationService locationService = this.locationService;
                    if (locationService != null) {
                        locationService.requestLocation();
                    }

                    prefsEditor.putBoolean("isGeoTag", true).apply();
                    AppSettings.isGeoTag = true;
                    break;
                case RESULT_CANCELED:
                    prefsEditor.putBoolean("isGeoTag", false).apply();
                    AppSettings.isGeoTag = false;
                    break;
                default:
                    break;
            }
        } else if (requestCode == REQUEST_PALETTE) {
            // A palette result rebuilds the filter controller with the returned filter id; a real
            // id sets filterChanged, so onFilterListReady re-applies the current filter once the
            // new list is ready.
            if (resultCode == RESULT_PALETTE_APPLY) {
                int filterMode = data.getIntExtra("filterId", -1);
                initFilters(filterMode);
                if (filterMode != -1) {
                    filterChanged = true;
                }
                if (getCameraUIFragment() != null) {
                    getCameraUIFragment().setFilterController(filterController);
                }
            }
        } else {
            // Other results go to the settings panel if it is open, and always to the event bus.
            if (ao() != null) {
                ao().onActivityResult(requestCode, resultCode, data);
            }
            EventBus.getInstance().post(new CameraEvents.ActivityResultEvent(requestCode, resultCode, data));
        }
    }

    /**
     * Open setting fragment.
     */
    @Override
    public void openSetting() {
        FragmentSetting setting = FragmentSetting.newInstance(this);
        // Picture and video modes pick their settings page; other modes keep the panel's default.
        if (captureMode == CaptureMode.PICTURE) {
            setting.setMode(FragmentSetting.SettingMode.CAMERA);
        } else if (captureMode == CaptureMode.VIDEO) {
            setting.setMode(FragmentSetting.SettingMode.VIDEO);
        }
        // In capture-intent mode the panel shows auto-save as active.
        if ((imageCaptureIntent || videoCaptureIntent)) {
            setting.setAutoSaveActive(true);
        }
        // The panel's permission requests come back through onPermissionsRequested.
        setting.setPermissionCallback((i, r) -> onPermissionsRequested(i, r));

        setting.setListener(new FragmentSetting.SettingChangeListener() {
            @Override
            public void onSettingsReset() {
                EventBus.getInstance().post(new CameraEvents.GoingToSettingEvent());
            }

            @Override
            public void onFlagChanged(boolean isGridChange) {

            }
        });

        getSupportFragmentManager().beginTransaction().add(R.id.frame_setting, setting, FragmentSetting.class.getSimpleName()).commit();
    }

    private void onPermissionsRequested(String[] i, int r) {
        // The overlay permission shows an explanation dialog whose two buttons both only dismiss
        // it; any other permission is requested directly with the given code.
        if (i != null && i.length > 0 && i[0].equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            String[] message = {Manifest.permission.SYSTEM_ALERT_WINDOW};
            permissionDialog = new PermissionDialog(this, message, v -> dismissPermissionAlert(v),
                    v -> dismissPermissionAlertNegative(v));
            permissionDialog.show();
        } else {
            checkOrRequestPermissions(i, r);
        }
    }

    private void dismissPermissionAlert(View v) {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    private void dismissPermissionAlertNegative(View v) {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public boolean isRearFlashSupported() {
        // Set in onCameraOpened.
        return this.rearFlashSupported;
    }

    @Override
    public boolean isZoomAvailable() {
        // Asks the camera whether it supports zoom; false with no controller.
        return cameraManager != null && cameraManager.getCameraHelper().isZoomSupported();
    }

    @Override
    public void onZoom(int zoom) {
        // Zoom steps go straight to the camera.
        if (cameraManager != null) {
            cameraManager.getCameraHelper().setZoom(zoom);
        }
    }

    @Override
    public void onPreviewTouch(int x, int y) {
        CameraCallback3 camera = an();
        // Touches are ignored while the camera fragment is busy; otherwise auto focus is set and
        // the touch point goes to the UI with code 301.
        if (camera == null || !camera.isBusy()) {
            setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            EventBus.getInstance().post(new CameraEvents.OnCameraTouchUiEvent(301, x, y));
        }
    }

    @Override
    public void attachCameraFragment() {
        // The camera fragment gets the controller and handler, then beauty is set up again so the
        // current filter reaches it.
        getSupportFragmentManager().beginTransaction().add(R.id.frame_camera
            , CameraFragment.newInstance(cameraManager, uiHandler, this).setPictureRatio(pictureRatio), CameraFragment.TAG).commitAllowingStateLoss();
        initBeauty();
        onFocusReady(navigationTarget);

        // the restored filter reaches the preview, as a swipe's does, once the fragment is up
        if (filterController != null) {
            // Posting runs the call on a later turn of the main loop, after the commit above has
            // been scheduled.
            uiHandler.post(() -> filterController.notifyCurrentFilter());
        }
    }

    /**
     * Start sticker fragment.
     *
     * @param hasSticker
     */
    @Override
    public void openSticker(boolean hasSticker) {
        // Tracking failures are swallowed so they can't stop the sticker panel opening.
        try {
            AnalyticsTracker.getInstance(CameraActivity.this).logTypedEvent("sticker_click"
                , AnalyticsTracker.EventType.ACTION
                , "click_source"
                , "camera");
        } catch (Exception e) {
        }
        // The container is looked up before the fragment is built, since a new fragment takes it
        // in setContainer.
        stickerContainer = (FrameLayout) findViewById(R.id.sticker_view);
        toggleStickerFragment(true, hasSticker);
    }

    @Override
    public void pauseVideo() {
        CameraCallback3 camera = an();
        if (camera != null) camera.startCapture();
    }

    @Override
    public void resumeVideo() {
        CameraCallback3 camera = an();
        if (camera != null) camera.stopCapture();
    }

    @Override
    public void stopVideo() {
        CameraCallback3 camera = an();
        if (camera != null) {
            // The sticker overlay is recycled and the sticker view told recording stopped before
            // the camera fragment ends the recording.
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) stickerBitmap.recycle();
            if (getStickerFragment() != null && getStickerFragment().isSortShowing()) getStickerFragment().onRecordStop();
            camera.releaseCamera();
        }
    }

    @Override
    public void cancelVideo() {
        CameraCallback3 camera = an();
        if (camera != null) {
            camera.resumeCapture();
        }
    }

    @Override
    protected void onBackToCamera() {
        super.onBackToCamera();
        // The UI resumes the preview state when the user returns.
        EventBus.getInstance().post(new CameraEvents.ResumeEvent());

        if (prefs != null) {
            prefs.getBoolean("isStartAtCamera", false);
        }
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Any permission result ends the gallery request.
        galleryRequested = false;
        switch (requestCode) {
            case PERMISSION_CAPTURE_STORE:
                break;
            case PERMISSION_GALLERY_STORE:
                // The gallery opens now that storage is granted.
                openGallery(false);
                break;
            case PERMISSION_CAMERA:
                // Camera permissions are granted, so the session starts.
                startCameraSession();
                break;
            case PERMISSION_VIDEO_STORE_CORE:
                // The UI is told and the recording starts now that all three permissions are held.
                EventBus.getInstance().post(new CameraEvents.PermissionChangedEvent(PERMISSION_VIDEO_STORE_CORE));
                startVideoRecording();
                break;
            case PERMISSION_GEO_LOCATION:
                // A location service is created if missing; with the network provider on
                // geotagging is enabled, otherwise the service checks location settings.
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationService == null) {
                    locationService = new LocationService(this);
                    locationService.init();
                }
                if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    prefsEditor.putBoolean("isGeoTag", true).apply();
                    AppSettings.isGeoTag = true;
                } else {
                    locationService.checkLocationSettings();
                }
                if (ao() != null) {
                    ao().refreshItemByKey("isGeoTag");
                }
                break;
            default:
                // Other codes are forwarded to the UI unchanged.
                EventBus.getInstance().post(new CameraEvents.PermissionChangedEvent(requestCode));
                break;
        }
    }

    @Override
    protected void onPermissionsResult(int requestCode, ArrayList<String> success, ArrayList<String> fail, boolean isFirst) {
        super.onPermissionsResult(requestCode, success, fail, isFirst);
        galleryRequested = false;
        if (requestCode == PERMISSION_CAPTURE_STORE) {
            Logger.e("lee permission FILE cancel");
        }

        // The UI learns which permissions passed and failed, and whether this was the first ask.
        EventBus.getInstance().post(new CameraEvents.NotifyPermissionUiEvent(requestCode, success, fail, isFirst));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Starts the same delayed capture as the shutter, skipping its guards.
            case MSG_START_CAPTURE:
                startCaptureWithDelay();
                break;
            case MSG_CAPTURE_TIMEOUT:
                // No picture arrived in time, so the UI reports failure and the shutter is freed.
                EventBus.getInstance().post(new CameraEvents.CaptureFailEvent(3000));
                capturing = false;
                break;
            case MSG_TIMER:
                // arg1 0 ends the countdown with a video or a picture depending on the mode; any
                // failure is logged so the handler keeps running.
                if (msg.arg1 == 0) {
                    try {
                        if (captureMode.isVideo()) {
                            startVideoRecording();
                        } else {
                            takePicture();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    //count down one second
                    Message next = Message.obtain();
                    // Each tick queues the next with one second less, one second later.
                    next.what = MSG_TIMER;
                    next.arg1 = msg.arg1 - 1;
                    uiHandler.sendMessageDelayed(next, 1000L);
                }
                break;
            case MSG_CAPTURED_PICTURE:
                // Waits while the save manager still has pending saves; once none remain,
                // capturing is cleared and, when result preview is off, the capture state is
                // reset.
                if (ImageSaveManager.getInstance() != null && ImageSaveManager.getInstance().getPendingCount() > 0) {
                    Logger.e("saveTOCONSHOT CAPTUREDPICTURE : saving is not completed " + ImageSaveManager.getInstance().getPendingCount());
                } else {
                    Logger.e("saveTOCONSHOT CAPTUREDPICTURE " + capturing);
                    capturing = false;
                    if (!AppSettings.isLandscape) {
                        resetCaptureState();
                    }
                }
                break;
            default:
                break;
        }
        //forward to the event bus
        EventBus.getInstance().post(new CameraEvents.MessageEvent(msg));
    }

    /**
     * Get current camera ID.
     */
    private int getCameraId() {
        // firstCameraId comes from the superclass; a value of 0 or more takes priority over the
        // stored camera.
        if (firstCameraId >= 0) {
            return firstCameraId;
        }
        if (prefs != null) {
            // Stored camera index, 0 when never stored or when prefs isn't available.
            return prefs.getInt("cameraId", 0);
        }
        return 0;
    }

    @Override
    public boolean onMuteCapture(Bitmap data, Bitmap last) {
        Logger.e("sky capture mute - get bitmap data ");

        // Fast-flash and first-run-flagged users get the capture notice and the new result screen
        // as soon as the frame arrives.
        if (isFastFlash || is533User) {
            EventBus.getInstance().post(new CameraEvents.NotifyCaptureEvent());
            if (AppSettings.isLandscape && !imageCaptureIntent && !videoCaptureIntent) {
                showLandingFragment();
            }
        }

        // The frame is checked, wrapped with the sticker overlay and cropped to the ratio on the
        // computation scheduler; an invalid frame emits null to captureResultObserver.
        Single.<CapturedImage>create(o -> {
            Bitmap overlay = null;
            if (getStickerFragment() != null && getStickerFragment().isSortShowing()) overlay = ax();
            if (cameraWorker.isBitmapValid(data, last)) {
                CapturedImage image = new CapturedImage(data, last, overlay);
                image.isFromPreview = true;
                o.onSuccess(cameraWorker.applyRatioCrop(pictureRatio, image, overlay));
            } else {
                o.onSuccess(null);
            }
        }).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(captureResultObserver);
        // Returning true tells the caller the frame was taken over.
        return true;
    }

    @Override
    public boolean onCollageCapture(Bitmap data, Bitmap last) {
        // Each collage cell is checked, cropped into its region and drawn into the shared canvases
        // on the computation scheduler.
        Single.<CapturedImage>create(o -> {
            Logger.i("onImageCaptureColl");
            if (cameraWorker.isBitmapValid(data, last)) {
                CapturedImage image = new CapturedImage(data, last, null);
                image.isFromPreview = true;

                // collageSize is null on the first cell, so the crop picks the draw size; later
                // cells pass that size back to stay on the same canvas.
                CropResult cropResult = cameraWorker.calculateCropRect(collageSession, previewSize, collageSize, image.mainBitmap.getWidth(), image.mainBitmap.getHeight());
                if (collageSize == null) collageSize = cropResult.getDrawSize();
                // The first cell locks orientation and creates the canvases; later cells draw into
                // them.
                if (AppSettings.maxPictureSize == 0) {
                    lockCaptureOrientation();
                    collageBitmap = Bitmap.createBitmap(cropResult.getDrawSize().x, cropResult.getDrawSize().y, Bitmap.Config.ARGB_8888);
                    collageCanvas = new Canvas(collageBitmap);
                    collageCanvas.drawColor(Color.GRAY);

                    if (AppSettings.isSaveOrig) {
                        Logger.e("sky collagueorigin create checkMaxCollSize drawSize" + cropResult.getDrawSize().x + " x " + cropResult.getDrawSize().y);
                        originBitmap = Bitmap.createBitmap(cropResult.getDrawSize().x, cropResult.getDrawSize().y, Bitmap.Config.ARGB_8888);
                        originCanvas = new Canvas(originBitmap);
                        originCanvas.drawColor(Color.GRAY);
                    }

                    // A sticker canvas left from an earlier collage is recycled before a new one
                    // is made.
                    if (stickerCollageBitmap != null) {
                        stickerCollageBitmap.recycle();
                        stickerCollageBitmap = null;
                    }
                    stickerCollageBitmap = Bitmap.createBitmap(cropResult.getDrawSize().x, cropResult.getDrawSize().y, Bitmap.Config.ARGB_8888);
                    this.collageOverlayCanvas = new Canvas(stickerCollageBitmap);
                }
                // The cell is drawn into the main collage and, when kept, into the original
                // canvas.
                cameraWorker.drawCollage(image, cropResult, collageCanvas, originCanvas);
                // With stickers showing, the sticker view is drawn onto a frame of the cell's size
                // and placed into the overlay at the cell's region.
                if (getStickerFragment() != null && getStickerFragment().isSortShowing()) {
                    Bitmap fastFrame = Bitmap.createBitmap(image.mainBitmap.getWidth(), image.mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    this.stickerCollageCanvas = new Canvas(fastFrame);
                    getStickerFragment().drawSortView(stickerCollageCanvas);
                    cameraWorker.drawPreview(collageOverlayCanvas, fastFrame, cropResult);
                }
                o.onSuccess(image);
            } else {
                o.onSuccess(null);
            }
        }).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<CapturedImage>() {
            @Override
            public void onSuccess(CapturedImage capturedImage) {
                // The screen flash ends once the cell is taken.
                if (cameraManager.getCameraHelper().isFrontCamera() && AppSettings.flashMode != FlashMode.OFF && !flashSupported) {
                    EventBus.getInstance().post(new CameraEvents.FlashFinishEvent());
                }
                Logger.i("onImageCaptureColl onSuccess : " + (capturedImage != null));
                // Stage reported to the UI, with the cell shot next. With collageCount 4, index 0 is
                // FIRST, 1 and 2 are BETWEEN, and 3 is LAST, after which cell 0 is next again. With
                // a single region, index 0 reports FIRST but still takes the last-cell branch below.
                EventBus.getInstance().post(new CameraEvents.SlideEvent(AppSettings.maxPictureSize == 0 ? SlidePhase.FIRST : (AppSettings.maxPictureSize == collageCount - 1 ? SlidePhase.LAST : SlidePhase.BETWEEN), (AppSettings.maxPictureSize + 1) % collageCount, AppSettings.collageShotCount));

                //recycle the captured bitmaps
                if (capturedImage.mainBitmap != null && !capturedImage.mainBitmap.isRecycled()) {
                    capturedImage.mainBitmap.recycle();
                    capturedImage.mainBitmap = null;
                }
                if (capturedImage.mirrorBitmap != null && !capturedImage.mirrorBitmap.isRecycled()) {
                    capturedImage.mirrorBitmap.recycle();
                    capturedImage.mirrorBitmap = null;
                }

                //last one
                if (AppSettings.maxPictureSize == collageCount - 1) {
                    // Fast-flash and first-run-flagged users get the new result screen before the
                    // combined save.
                    if ((isFastFlash || is533User) && AppSettings.isLandscape && !imageCaptureIntent && !videoCaptureIntent) {
                        showLandingFragment();
                    }

                    // The original, collage and sticker canvases are merged into one image and
                    // saved with forcedSave true.
                    CapturedImage image = cameraWorker.combineBitmaps(originBitmap, collageBitmap, stickerCollageBitmap);

                    createCapturedImage(image, true);
                    // Counters and draw size are reset, so the next shot starts a new collage at
                    // cell 0.
                    AppSettings.maxPictureSize = 0;
                    AppSettings.collageShotCount = 0;
                    collageSize = null;
                } else {
                    // Moves on to the next cell.
                    AppSettings.maxPictureSize++;
                }

                capturing = false;
            }

            @Override
            public void onSubscribe(Disposable d) {
                Logger.i("onImageCaptureColl onSubscribe");
                // Counts every cell shot as soon as its work starts.
                AppSettings.collageShotCount++;
            }

            @Override
            public void onError(Throwable e) {
                // A failed cell ends the screen flash, shows the save error and frees both flags;
                // the collage counters are left as they are.
                if (cameraManager.getCameraHelper().isFrontCamera() && AppSettings.flashMode != FlashMode.OFF && !flashSupported) {
                    EventBus.getInstance().post(new CameraEvents.FlashFinishEvent());
                }
                if (ap() != null) ap().showSaveError();
                Logger.e("jules error : " + e.toString());
                saving = false;
                capturing = false;
                MemoryUtil.release();
            }
        });
        return true;
    }

    @Override
    public void onCameraOpened() {
        if (cameraManager != null) {
            boolean front = cameraManager.getCameraHelper().isFrontCamera();
            boolean hasFlash = cameraManager.getCameraHelper().hasFlash();
            // Only a rear camera with a flash counts as having a rear flash.
            rearFlashSupported = hasFlash && !front;

            EventBus.getInstance().post(new CameraEvents.FlashSupportedEvent(cameraManager.getCameraHelper().isFlashAvailable()));
            int cameraIndex = cameraManager.getCameraHelper().getCameraId();

            try {
                List<String> flashModes = cameraManager.getCameraHelper().getSupportedFlashModes();
                // With "flash_save" on (its default), the flash mode is read per camera under
                // "flash_" plus the camera index; otherwise it starts OFF.
                if (prefs.getBoolean("flash_save", true)) {
                    AppSettings.flashMode = FlashMode.values()[prefs.getInt("flash_" + cameraIndex, FlashMode.OFF.ordinal())];
                } else {
                    AppSettings.flashMode = FlashMode.OFF;
                }

                // Flash counts as supported when the camera lists any mode besides a lone "off":
                // ["off"] is unsupported, ["off", "torch"] supported. The stored mode is applied
                // only when the camera lists it.
                if (flashModes != null && !flashModes.isEmpty() && !(flashModes.size() == 1 && flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
                    if (flashModes.contains(AppSettings.flashMode.getValue())) {
                        cameraManager.getCameraHelper().setFlashMode(AppSettings.flashMode.getValue());
                    }
                    flashSupported = true;
                    cameraWorker.setFlashMode(AppSettings.flashMode);
                } else {
                    flashSupported = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // frontFlashOnly here is true only for a front camera that lists no flash modes at
            // all.
            boolean frontFlashOnly = false;
            if (cameraManager != null && cameraManager.getCameraHelper() != null) {
                if (cameraManager.getCameraHelper().isFrontCamera()) {
                    if (cameraManager.getCameraHelper().getSupportedFlashModes() == null) {
                        frontFlashOnly = true;
                    }
                }
            }
            EventBus.getInstance().post(new CameraEvents.FlashStateEvent(AppSettings.flashMode, flashSupported, frontFlashOnly));
            // the controls' pinch zoom runs up to the camera's largest zoom step
            Camera.Parameters parameters = cameraManager.getCameraHelper().getCamera().getParameters();
            // Cameras without zoom report a limit of 0.
            EventBus.getInstance().post(new CameraEvents.ZoomLimit(parameters.isZoomSupported() ? parameters.getMaxZoom() : 0));
        }
    }

    @Override
    public void onHardwareShutter() {
        // Hardware shutter goes straight to the countdown start for the current mode, skipping
        // onShutterClick's guards and storage check.
        if (captureMode.isVideo()) {
            startCaptureWithDelayAlt();
        } else {
            startCaptureWithDelay();
        }
    }

    @Override
    public void onPreviewStarted() {
        // Tells the UI the preview is running again.
        EventBus.getInstance().post(new CameraEvents.CameraRefreshedEvent());
    }

    @Override
    public void onVideoPrepare() {
        // The sticker overlay is rebuilt and the sticker view told recording has started before
        // the UI shows video as active.
        if (getStickerFragment() != null) {
            refreshStickerBitmap();
            if (getStickerFragment().isSortShowing()) getStickerFragment().onRecordStart();
        }

        EventBus.getInstance().post(new CameraEvents.VideoActiveEvent());
    }

    @Override
    public void onVideoRecorded() {
        try {
            // Tracking failures are logged and do not stop the finish update.
            AnalyticsTracker.getInstance(CameraActivity.this).logTypedEvent("video_shot", AnalyticsTracker.EventType.ACTION
                , "filter_name", "cam_mode"
                , cameraManager != null ? (cameraManager.getCameraHelper().isFrontCamera() ? "front" : "rear") : "unknown"
                , "beauty_level"
                , "" + beautyLevel
                , "pic_quality"
                , AppSettings.qualityLevel == null ? "unknown" : (AppSettings.qualityLevel == AppSettings.Quality.HIGH ? "high" : (AppSettings.qualityLevel == AppSettings.Quality.MEDIUM ? "medium" : "row"))
                , "is_flip"
                , AppSettings.isFlipLeft ? "true" : "false"
                , "is_sticker"
                , (getStickerFragment() != null && getStickerFragment().isSortShowing()) ? "true" : "false"
                , "cykik_level"
                , String.valueOf(cykikLevel));
        } catch (Exception e) {
            e.printStackTrace();
        }

        EventBus.getInstance().post(new CameraEvents.VideoFinishUpdateEvent());
    }

    @Override
    public void onVideoStarted() {
        EventBus.getInstance().post(new CameraEvents.VideoStartedEvent());
    }

    @Override
    public void onVideoStopped(boolean back) {
        // The sticker overlay is recycled and the sticker view told recording stopped; the flag
        // tells the UI whether to resize for going back.
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) stickerBitmap.recycle();
        if (getStickerFragment() != null && getStickerFragment().isSortShowing()) getStickerFragment().onRecordStop();

        EventBus.getInstance().post(new CameraEvents.UpdateSizeEvent(back));
    }

    @Override
    public void switchCamera() {
        //front and rear camera switch
        if (cameraManager != null && cameraManager.getCameraHelper().getNumberOfCameras() > 1) {
            int numberOfCameras = cameraManager.getCameraHelper().getNumberOfCameras();

            if (numberOfCameras > 0) {
                int nextIndex;
                try {
                    nextIndex = Integer.parseInt(cameraSelector.findCamera(cameraManager.getCameraHelper().getCameraId(), true, false).getCameraId());
                } catch (Exception e) {
                    nextIndex = (cameraManager.getCameraHelper().getCameraId() + 1) % numberOfCameras;
                }

                boolean isFront = cameraManager.getCameraHelper().isFrontCamera();

                // Leaving the front loads the rear ratio (default full) and leaving the rear loads
                // the front ratio (default 4:3); a collage forces 4:3.
                if (isFront) {
                    pictureRatio = collageSession != null ? PictureRatio.PIC_4X3 : PictureRatio.values()[prefs.getInt("rearPicMode", PictureRatio.PIC_FULL.ordinal())];
                } else {
                    pictureRatio = collageSession != null ? PictureRatio.PIC_4X3 : PictureRatio.values()[prefs.getInt("frontPicMode", PictureRatio.PIC_4X3.ordinal())];
                }

                // The preview size follows the new ratio before the UI is told.
                previewSize.computeSize(pictureRatio);
                if (prefs != null) {
                    // The new index is stored, and without a collage the ratio is written back for
                    // the camera being switched to.
                    prefs.edit().putInt("cameraId", nextIndex).apply();
                    if (collageSession == null)
                        prefs.edit().putInt(isFront ? "rearPicMode" : "frontPicMode", pictureRatio.ordinal()).apply();
                }

                // The UI learns the new index, which side was left and the ratio to use.
                EventBus.getInstance().post(new CameraEvents.CameraIndexChangedEvent(nextIndex, isFront, pictureRatio));
            }
        }
    }

    @Override
    public void onCameraError(String errorMessage) {
        // The caller gets RESULT_CAMERA_ERROR with a restart message under "msg", and the screen
        // closes.
        Intent intent = new Intent().putExtra("msg", getString(R.string.error_camera_restart));
        setResult(RESULT_CAMERA_ERROR, intent);
        finish();
    }

    @Override
    public void onFilterListReady() {
        // One-shot: the flag set by a palette result is cleared and the current filter re-applied
        // once the list is ready.
        if (filterChanged) {
            filterChanged = false;
            if (filterController != null) {
                filterController.refreshCurrentFilter();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private FragmentSticker getStickerFragment() {
        try {
            return (FragmentSticker) getSupportFragmentManager().findFragmentByTag(FragmentSticker.TAG);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Start and remove sticker selector fragment
     *
     * @param isStart  sticker to active
     * @param hasExist has exist on main sticker view
     */
    private void toggleStickerFragment(boolean isStart, boolean hasExist) {
        // The UI is told first, so its buttons change with the sticker panel.
        EventBus.getInstance().post(new CameraEvents.DisplayStickerEvent(isStart));
        // A hidden sticker fragment is reused: re-themed for non-full ratios and shown collapsed
        // when stickers are already on the preview and the panel is closing, expanded otherwise.
        if (getStickerFragment() != null && getStickerFragment().isHidden()) {
            getStickerFragment().applyTheme(pictureRatio != PictureRatio.PIC_FULL);

            if (getStickerFragment().isSortShowing() && !isStart) {
                getStickerFragment().showCollapsed();
            } else {
                getStickerFragment().showExpanded();
            }

        } else {
            // Otherwise a new fragment is built with the ratio theme and whether a sticker already
            // exists.
            FragmentSticker fragmentSticker = FragmentSticker.newInstance(pictureRatio != PictureRatio.PIC_FULL, hasExist);
            fragmentSticker.setContainer(stickerContainer);
            fragmentSticker.setHost(new StickerHost() {
                @Override
                public void onHide() {
                    // Hiding the panel hides the fragment and keeps it for reuse.
                    super.onHide();

                    EventBus.getInstance().post(new CameraEvents.DisplayStickerEvent(false));
                    if (getStickerFragment() != null) getStickerFragment().hideFragment();
                }

                @Override
                public void onCloseFinished() {
                    // A finished close detaches the fragment, so the next open builds a new one.
                    super.onCloseFinished();

                    EventBus.getInstance().post(new CameraEvents.DisplayStickerEvent(false));
                    if (getStickerFragment() != null) getStickerFragment().detachFragment();
                }
            });

            // The sticker view is sized to the full screen.
            fragmentSticker.setSize(AppSettings.screenSize.x, AppSettings.screenSize.y);
            getSupportFragmentManager().beginTransaction().add(R.id.frame_sticker, fragmentSticker, FragmentSticker.TAG).commitAllowingStateLoss();
        }
    }

    /**
     * recycle bitmap, generate new bitmap
     */
    private void refreshStickerBitmap() {
        // Rebuilt only while the sticker view shows on the preview; the old overlay is recycled
        // first.
        if (getStickerFragment() != null && getStickerFragment().isSortShowing()) {
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) stickerBitmap.recycle();
            stickerBitmap = createStickerBitmap();
        }
    }

    private Bitmap createStickerBitmap() {
        if (getStickerFragment() == null) return null;
        Bitmap stickerBitmap;
        // ratioTopPaddingH is the screen's height plus top padding over its width, used to scale
        // the full sticker view to preview width; ratioH converts screen offsets to preview
        // pixels.
        float ratioTopPaddingH = (AppSettings.screenSize.y + AppSettings.topPadding) / (float) (AppSettings.screenSize.x);
        float ratioH = (float) previewSize.getWidth() / AppSettings.screenSize.x;

        // For 1:1 the sticker view is drawn scaled by the ratio's aspect factor and the square is
        // cut out at the scaled square offset.
        if (pictureRatio == PictureRatio.PIC_1X1) {
            Bitmap tempBackup = Bitmap.createBitmap((int) (previewSize.getWidth() * FileNames.getPictureAspectRatio(pictureRatio)), (int) (previewSize.getWidth() * ratioTopPaddingH * FileNames.getPictureAspectRatio(pictureRatio)), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBackup);
            getStickerFragment().drawSortView(tempCanvas);
            stickerBitmap = Bitmap.createBitmap(tempBackup, 0, (int) (AppSettings.squareOffset * ratioH), previewSize.getWidth(), previewSize.getHeight());
        } else if (pictureRatio == PictureRatio.PIC_4X3) {
            Bitmap tempBackup = Bitmap.createBitmap(previewSize.getWidth(), (int) (previewSize.getWidth() * ratioTopPaddingH), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBackup);
            getStickerFragment().drawSortView(tempCanvas);
            stickerBitmap = Bitmap.createBitmap(tempBackup, 0, 0, previewSize.getWidth(), previewSize.getHeight() > tempBackup.getHeight() ? tempBackup.getHeight() : previewSize.getHeight());
        } else {
            // For full ratio the whole sticker view is kept at preview width.
            stickerBitmap = Bitmap.createBitmap(previewSize.getWidth(), (int) (previewSize.getWidth() * ratioTopPaddingH), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(stickerBitmap);
            getStickerFragment().drawSortView(tempCanvas);
        }
        return stickerBitmap;
    }

    @Override
    protected void onSettingsRefresh() {
        super.onSettingsRefresh();
        // The settings panel re-reads permission states.
        if (ao() != null) {
            ao().refreshPermissionItems();
        }
    }

    @Override
    public void onSettingMessage(String errorMessage) {
        // Messages show only when the settings panel is open.
        if (ao() != null) {
            ao().showMessage(errorMessage);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                // Zoom and menu keys are always consumed, but forwarded only while the preview
                // runs or no controller exists.
                if (cameraManager == null || cameraManager.isPreviewing()) {
                    EventBus.getInstance().post(new CameraEvents.HardwareKeyEvent(keyCode));
                }
                return true;

            case KeyEvent.KEYCODE_MENU:
                if (cameraManager == null || cameraManager.isPreviewing()) {
                    EventBus.getInstance().post(new CameraEvents.HardwareKeyEvent(keyCode));
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Hardware button setup here
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume and camera keys are consumed, so they act as shutter keys for the UI rather
            // than changing the volume.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_CAMERA:
                EventBus.getInstance().post(new CameraEvents.HardwareKeyEvent(keyCode));
                return true;

            case KeyEvent.KEYCODE_FOCUS:
                // The focus key is ignored while a shot runs.
                if (capturing) {
                    return true;
                }
                EventBus.getInstance().post(new CameraEvents.HardwareKeyEvent(keyCode));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns true only when the camera is open and lists the mode; errors are logged and return
     * false, so callers try a preferred mode and then fall back.
     */
    protected boolean setFocusMode(String mode) {
        boolean supported = false;
        Logger.d("Casey", "SET FOCUS MODE : " + mode);
        if (cameraManager != null &&
            cameraManager.getCameraHelper() != null &&
            cameraManager.getCameraHelper().isOpened()) {
            try {
                List<String> modes = cameraManager.getCameraHelper().getSupportedFocusModes();
                if (modes != null && modes.contains(mode)) {
                    cameraManager.getCameraHelper().setFocusMode(mode);
                    supported = true;
                }
            } catch (Exception e) {
                Logger.d("Casey", "Can't set focus mode : " + mode + " cause by " + e.toString());
            }
        }

        return supported;
    }

    /**
     * Mirror behaviour dialog
     */
    private void showFlipDialog() {
        // First-run prompt asking whether front pictures keep their mirror; it is built in code
        // with a custom layout.
        mirrorDialog = new CandyDialog(this) {
            @Override
            protected void onInitLayout() {
                super.onInitLayout();
                ly_dialog_root = (RelativeLayout) findViewById(R.id.ly_dialog_root);
                ly_dialog = (RelativeLayout) findViewById(R.id.ly_dialog);
                if (tv_title != null) {
                    tv_title.setText(CameraActivity.this.getString(R.string.setting_save_as_preview_hint));
                }
                if (tv_msg != null) {
                    tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText(CameraActivity.this.getString(R.string.setting_alert_msg));
                }

                ImageView iv_caution = (ImageView) findViewById(R.id.iv_caution);
                if (iv_caution != null) {
                    iv_caution.setImageResource(R.drawable.alert_ic_mirror);
                }
            }

            @Override
            protected void resizeCustomResizeLayout(View rootView) {
                TextView ok = (TextView) findViewById(R.id.btn_posi);
                TextView cancel = (TextView) findViewById(R.id.btn_nega);

                if (tv_title != null) {
                    CameraLayoutManager.getInstance2(CameraActivity.this).resizeText(getResizeScale()
                        , R.dimen.custom_dialog_user_input_title_text_size
                        , new TextView[]{tv_title});
                }

                if (tv_msg != null) {
                    CameraLayoutManager.getInstance2(CameraActivity.this).resizeText(getResizeScale()
                        , R.dimen.custom_dialog_user_input_message_text_size
                        , new TextView[]{tv_msg});
                }

                if (cancel != null && ok != null) {
                    CameraLayoutManager.getInstance2(CameraActivity.this).resizeText(getResizeScale()
                        , R.dimen.custom_dialog_user_input_btn_text_size
                        , new TextView[]{ok, cancel});
                }

                // Short screens get tighter margins around the content, icon and title.
                if (AppSettings.isShortScreen) {
                    LinearLayout ly_content = (LinearLayout) ly_dialog.findViewById(R.id.ly_dialog_content_wrapper);
                    if (ly_content != null) {
                        LinearLayout.MarginLayoutParams margin1 = (LinearLayout.MarginLayoutParams) ly_content.getLayoutParams();
                        margin1.topMargin = getSize(R.dimen.custom_dialog_user_input_wrapper_padding_lrt);
                        margin1.leftMargin = margin1.rightMargin = getSize(R.dimen.custom_dialog_user_input_wrapper_padding_lrt);
                        ly_content.setLayoutParams(margin1);
                    }

                    ImageView iv_caution = (ImageView) ly_dialog.findViewById(R.id.iv_caution);
                    if (iv_caution != null) {
                        LinearLayout.MarginLayoutParams margin2 = (LinearLayout.MarginLayoutParams) iv_caution.getLayoutParams();
                        margin2.bottomMargin = getSize(R.dimen.custom_dialog_user_input_icon_margin_bottom);
                        iv_caution.setLayoutParams(margin2);
                    }

                    if (tv_title != null) {
                        LinearLayout.MarginLayoutParams margin3 = (LinearLayout.MarginLayoutParams) tv_title.getLayoutParams();
                        margin3.bottomMargin = getSize(R.dimen.custom_dialog_user_input_title_margin_bottom);
                        tv_title.setLayoutParams(margin3);
                    }
                }
            }
        };

        mirrorDialog.setOnDialogResult(new BaseDialog.ResultListener() {
            @Override
            public void onResultPositive(BaseDialog dialog) {
                // Agreeing keeps the mirror: the choice is stored, the settings item refreshed and
                // the next first-run step popped.
                AppSettings.isFlipLeft = true;
                EngineSettings.skipMirror = AppSettings.isFlipLeft;
                if (prefsEditor != null) {
                    prefsEditor.putBoolean("isFlipLeft", AppSettings.isFlipLeft).apply();
                }

                if (ao() != null) {
                    ao().refreshFlipItem(true);
                }
                if (dialog != null) {
                    dialog.dismiss();
                } else if (mirrorDialog != null) {
                    mirrorDialog.dismiss();
                }
                EventBus.getInstance().post(new PrepareStackNextEvent(pendingActions));
            }

            @Override
            public void onResultNegative(BaseDialog dialog) {
                // Declining stores the opposite choice through the same steps.
                onFlipDeclined();
            }
        });
        mirrorDialog.setDialogType(BaseDialog.DialogType.CUSTOM);
        mirrorDialog.setLayoutView(R.layout.custom_dialog_user_input);
        mirrorDialog.show();
    }

    private void onFlipDeclined() {
        // The engine setting follows the choice at once, so the next front picture is saved
        // without the kept mirror.
        AppSettings.isFlipLeft = false;
        EngineSettings.skipMirror = AppSettings.isFlipLeft;
        if (prefsEditor != null) {
            prefsEditor.putBoolean("isFlipLeft", AppSettings.isFlipLeft).apply();
        }

        if (ao() != null) {
            ao().refreshFlipItem(false);
        }

        if (mirrorDialog != null) {
            mirrorDialog.dismiss();
        }
        // Pops the next pending first-run step, as the agree path does.
        EventBus.getInstance().post(new PrepareStackNextEvent(pendingActions));
    }

    @Override
    protected void onPreferencesLoaded() {
        super.onPreferencesLoaded();

        if (prefs != null) {
            // An empty stored string is turned into null, so applyFirstFilter can test for null
            // only.
            firstFilter = prefs.getString("firstFilter", "");
            if (firstFilter == null || firstFilter.equals("")) firstFilter = null;
            // The sticker server comes from prefs, with a built-in default.
            StickerConfig.serverUrl = prefs.getString("stickerServer", "https://stickers.example/html/stickers/face/");
        }
    }

    private void initFirstRunSteps() {
        // The stack runs last-pushed first, so on a fresh install the mirror prompt comes before
        // the onboarding step; each PrepareStackNextEvent pops one step, and the shutter stays off
        // while any remain.
        if (!cameraFirst) {
            cameraFirst = true;
            Runnable camTask = () -> notifyOnboardingDone();
            pendingActions.push(camTask);
        }

        //mirror setting alert, shown once
        if (!prefs.getBoolean("isFristAlertSetting3", false)) {
            // The pref is written before the dialog shows, so the prompt appears once even if the
            // dialog is dismissed some other way.
            Runnable notificationRunnable = () -> markFirstAlertShown();
            pendingActions.push(notificationRunnable);
        }
        // Steps run only while this subscription lives; onDestroy disposes it.
        stackSubscription = EventBus.getInstance().subscribe(PrepareStackNextEvent.class, event -> handleStackEvent(event));
    }

    private static void notifyOnboardingDone() {
        // Last first-run step; it does not post a further PrepareStackNextEvent.
        EventBus.getInstance().post(new CameraEvents.OnboardingDoneEvent());
    }

    private void markFirstAlertShown() {
        prefs.edit().putBoolean("isFristAlertSetting3", true).apply();
        showFlipDialog();
    }

    /**
     * An empty stack makes the event a no-op, so extra posts are harmless.
     */
    private static void handleStackEvent(PrepareStackNextEvent event) throws Exception {
        Stack<Runnable> p = event.getStack();
        if (p.size() > 0) {
            p.pop().run();
        }
    }

    @Override
    public void applyFirstFilter() {
        if (firstFilter != null) {
            String[] list = firstFilter.split("/");
            if (list != null && list.length >= 1) {
                try {
                    int filterId = Integer.valueOf(list[0]);
                    String assetName = list[1];
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onLandingDetached() {
        Logger.e("robin CameraActivity landingDetached");
        // The capture state is reset and the preview restarted when a result screen leaves.
        resetCaptureState();
        restoreFromLanding();
    }

    @Override
    public void onPrivacyAgreed() {
        // Consent is stored as personalized and analytics user properties refreshed before the
        // settings item updates.
        ConsentHelper.setConsent(this, ConsentStatus.PERSONALIZED);
        AnalyticsTracker.getInstance(getApplicationContext()).setUserProperties();
        if (ao() != null) {
            ao().refreshItemByKey("privacy");
        }
    }

    @Override
    public void goHome() {
        // In capture-intent mode the caller keeps control, so home does nothing.
        if (imageCaptureIntent || videoCaptureIntent) {
            return;
        }
        Logger.e("robin CameraActivity goHome");
        startHome();
        finish();
    }

    public void resetCaptureState() {
        // Called when returning to the preview: the save flag and collage cell index are cleared.
        saving = false;
        AppSettings.maxPictureSize = 0;

        if (ImageSaveManager.getInstance() != null) {
            ConcurrentHashMap<Bitmap, Boolean> already = ImageSaveManager.getInstance().getBitmapMap();

            if (already != null && already.size() > 0) {
                Logger.e("saveTOCONSHOT backToPreviewFromCaptured() manager recycle true setting " + already.size());
                // bitmaps already marked are recycled, the others are marked for the next pass
                for (Bitmap bitmap : already.keySet()) {
                    Logger.e("saveTOCONSHOT key : " + bitmap + ", value : " + already.get(bitmap).booleanValue());

                    if (already.get(bitmap)) {
                        already.remove(bitmap);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                            Logger.e("saveTOCONSHOT backToPreviewFromCaptured() manager recycled " + already.size());
                        }
                    } else {
                        already.put(bitmap, true);
                    }
                }
            }
        }
        MemoryUtil.release();
        // Memory is released and the UI told to resume the preview.
        EventBus.getInstance().post(new CameraEvents.ResumeEvent());
    }

    @Override
    protected void onOrientationChanged(int orientation, int rotation) {
        super.onOrientationChanged(orientation, rotation);
        // The orientation is frozen while capturing, so turning the phone during a shot doesn't
        // change the saved orientation.
        if (!capturing) {
            deviceOrientation = orientation;
            EngineSettings.orientation = deviceOrientation;
        }
        EventBus.getInstance().post(new CameraEvents.OrientationChangedEvent(orientation, rotation));
    }

    private void lockCaptureOrientation() {
        // Keeps both the screen and engine orientation at the moment the shot is set up.
        capturedOrientation = deviceOrientation;
        AppSettings.captureOrientation = EngineSettings.orientation;
    }

    private void setupSystemUiListener() {
        // Layout follows the system bars from the moment the session starts.
        findViewById(android.R.id.content).setOnSystemUiVisibilityChangeListener(this::onSystemUiChanged);
    }

    private void onSystemUiChanged(int vis) {
        // The layout is told whether the navigation bar is hidden, and the screen measured again,
        // since the usable area changed.
        CameraLayoutManager.getInstance2(this).updateLayout(vis == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        DisplayHelper.getInstance(this).measureScreen();
        EventBus.getInstance().post(new CameraEvents.SystemUiVisibilityEvent(vis));
    }

    @Override
    public void onPrimaryAction() {
        // Flips the stored result-preview setting through the worker and announces the new value.
        cameraWorker.togglePreviewPicture(AppSettings.isLandscape, prefs).firstOrError().subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.i("changeShowResult onSubscribe");
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.i("changeShowResult onSuccess : " + aBoolean);
                AppSettings.isLandscape = aBoolean;
                EventBus.getInstance().post(new CameraEvents.ChangeResultModeEvent(AppSettings.isLandscape));
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("changeShowResult onError : " + e.toString());
            }
        });
    }

    @Override
    public void onStateChanged(boolean isCamFirst) {
        // The start-at-camera choice is stored through the worker; the result is only logged.
        cameraWorker.setStartAtCamera(isCamFirst, prefs).firstOrError().subscribe(new SingleObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                Logger.i("changeStartActivity onSubscribe");
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.i("changeStartActivity onSuccess : " + aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("changeStartActivity onError : " + e.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The first-run subscription goes first, so no late event runs a step while the screen is
        // torn down.
        if (stackSubscription != null) {
            stackSubscription.dispose();
        }
        if (filterController != null) {
            filterController.release();
            filterController = null;
        }

        if (soundPool != null) {
            soundPool.release();
        }

        // The camera is released before pending subscriptions are cleared and the superclass
        // finishes.
        if (cameraManager != null) cameraManager.release();
        if (locationService != null) {
            locationService.destory();
            locationService = null;
        }

        disposables.clear();
        super.onDestroy();
    }
}

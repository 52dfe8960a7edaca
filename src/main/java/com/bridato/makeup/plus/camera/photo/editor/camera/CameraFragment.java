/*
 * Runs the camera preview screen. It builds the preview view and its overlays, listens on the
 * app-wide EventBus for capture, ratio, focus, filter and lifecycle events, and turns them into
 * calls on the camera controller, the preview view and the video recorder. handleMessage receives
 * MessageEvent messages and acts on numbered codes for frame arrival, surface state, focus reset
 * and timeout, and recording limits. While detection is on, a preview-frame callback sends every
 * second frame to a native routine and passes the normalized points to the sparkle filter. Shared
 * flags such as needsOpen, isPaused, previewStarted, isFocusing, isSavingVideo and isStoppingVideo
 * decide whether a request acts or is ignored. newInstance must supply the controller, handler and
 * callback before init runs, and subscriptions made in onStart are dropped in onStop while those
 * made in init last until onDestroy.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.joeware.android.jni.ImageNativeLibrary;
import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.base.util.DeviceUtil;
import com.elvaren.android.engine.base.util.FileUtil;
import com.elvaren.android.engine.detect.DetectionState;
import com.elvaren.android.engine.fps.FpsCounter;
import com.elvaren.android.engine.filter.BlendFilter;
import com.elvaren.android.engine.shader.FeaturePointConfig;
import com.elvaren.android.engine.filter.FilterBase;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.video.VideoRatio;
import com.elvaren.android.engine.video.VideoRecorder;
import com.elvaren.android.engine.view.CameraController;
import com.elvaren.android.engine.view.PreviewView;
import com.elvaren.android.engine.view.camera.PreviewMode;
import com.elvaren.android.engine.view.event.CameraOpenedEvent;
import com.elvaren.base.JPApplication;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.SoundUtil;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.base.CandyFragment;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.filter.CykikSparkleFilter;
import com.bridato.makeup.plus.camera.photo.editor.ui.GuideOverlayView;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

@SuppressWarnings("deprecation")
public class CameraFragment extends CandyFragment implements CameraCallback3 {


    public static String TAG = "CameraFragment";

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_camera;
    }

    @Override
    protected void init() {
        // The two intent extras mark a launch from an image or video capture request;
        // isVideoCapture later makes the save observer return the video URI to the caller and
        // finish the activity.
        isImageCapture = getActivity().getIntent().getBooleanExtra("isImageCaptureIntent", false);
        isVideoCapture = getActivity().getIntent().getBooleanExtra("isVideoCaptureIntent", false);
        // Uses guideView from findViews and pictureRatio, so setPictureRatio must be called before
        // this runs for the initial 16:9 guide to match.
        guideView.setIs16x9(pictureRatio == PictureRatio.PIC_FULL);
        setGuideline(AppSettings.gridType);

        cameraInfo = new Camera.CameraInfo();

        // The preview view is created and handed to the controller, then read back through
        // getPreview and given a fixed id so that ConstraintSet calls here and in
        // adjustSurfaceLayout can address it.
        cameraController.setPreview(new PreviewView(getContext()));
        cameraController.setHandler(uiHandler);
        previewView = cameraController.getPreview();
        previewView.setId(R.id.surfaceView);
        cameraController.setDisablePreview(false);
        cameraController.setCheckCameraOpenOverlap(true);

        cykikFilter = CykikSparkleFilter.Companion.getInstance();


        // In a ConstraintLayout a width of 0 means match constraints, so pinning left, top and
        // right to the parent (id 0) stretches the preview across the container while its height
        // wraps; adjustSurfaceLayout later replaces these sizes. Adding it at index 0 puts it
        // beneath the container's other children.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = layoutParams.topToTop = layoutParams.rightToRight = 0;
        previewView.setLayoutParams(layoutParams);
        container.addView(previewView, 0);

        // Each FPS report from the preview goes to onFps, which also polls storage while
        // recording.
        previewView.setFps(new FpsCounter(fps -> onFps(fps)));

        // recView is pinned on all four sides to the preview so it covers exactly the preview
        // area.
        ConstraintSet set = new ConstraintSet();
        set.clone(container);
        set.connect(recView.getId(), ConstraintSet.LEFT, previewView.getId(), ConstraintSet.LEFT);
        set.connect(recView.getId(), ConstraintSet.TOP, previewView.getId(), ConstraintSet.TOP);
        set.connect(recView.getId(), ConstraintSet.RIGHT, previewView.getId(), ConstraintSet.RIGHT);
        set.connect(recView.getId(), ConstraintSet.BOTTOM, previewView.getId(), ConstraintSet.BOTTOM);
        set.applyTo(container);

        // These subscriptions go into destroyDisposables, so they stay active while the fragment
        // is stopped and are cleared only in onDestroy.
        destroyDisposables.add(EventBus.getInstance().subscribe(CameraEvents.ForceBannerAutoLayoutEvent.class, event -> onEvent(event)));

        destroyDisposables.add(EventBus.getInstance().subscribe(CameraOpenedEvent.class, event -> onEvent(event)));
        destroyDisposables.add(EventBus.getInstance().subscribe(CameraEvents.MagentaFpsEvent.class, event -> onEvent(event)));
        // An UpdateSizeEvent only clears isSavingVideo, which releaseCamera sets; until this event
        // or resumeCapture clears it, releaseCamera and onPictureReady ignore new requests.
        destroyDisposables.add(EventBus.getInstance().subscribe(CameraEvents.UpdateSizeEvent.class, new Consumer<CameraEvents.UpdateSizeEvent>() {


            @Override
            public void accept(CameraEvents.UpdateSizeEvent event) throws Exception {
                onEvent(event);
            }

            public void onEvent(CameraEvents.UpdateSizeEvent event) throws Exception {
                isSavingVideo = false;
            }
        }));
        // The watcher is registered here and again in onResume and unregistered in onPause; its
        // callback queues a delayed focus reset when it reports a change.
        orientationWatcher = new OrientationWatcher((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE));
        orientationWatcher.register();
        orientationWatcher.setCallback(orientationCallback);
    }

    private TextView fpsView;
    /**
     * frameTick counts onFps calls so storage is checked only on every fifth report; fps0Count
     * counts reports of zero FPS in video mode.
     */
    private int frameTick;
    /**
     * startDisposables hold the subscriptions made in onStart and are cleared in onStop;
     * destroyDisposables hold those made in init and are cleared in onDestroy.
     */
    private CompositeDisposable startDisposables = new CompositeDisposable();
    private CompositeDisposable destroyDisposables = new CompositeDisposable();

    private int fps0Count;
    /**
     * storageUsed and storageLeft hold whole-megabyte counts as strings, refreshed by onFps.
     */
    private String storageUsed;
    private String storageLeft;
    private CykikSparkleFilter cykikFilter;
    /**
     * The preview size computed by adjustSurfaceLayout from the screen width and the current
     * ratio.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * The FPS label is hidden on every report, before the mode check; the rest applies only in
     * video mode. frameTick is tested before it is incremented, so the storage check runs on the
     * 1st, 6th, 11th report and so on.
     */
    private void onFps(int fps) {
        fpsView.setVisibility(View.GONE);
        if (!captureMode.isVideo()) {
            return;
        }

        if (fps == 0) {
            fps0Count++;
        }
        Logger.v("mLeftMBStr:" + storageLeft + ":mFPS0Count:" + fps0Count);

        if (frameTick++ % 5 == 0) {
            // Free space in the recorder's save directory is sampled even when not recording, so
            // storageLeft stays current.
            int leftMB = (int) DeviceUtil.getFreeSpaceMB(new File(VideoRecorder.getSaveDir()));

            storageLeft = "" + leftMB;
            if (VideoRecorder.hasSaveFile() && previewView.isRecording()) {
                // The integer divisions truncate, so a 5,500,000-byte file counts as 5 MB; the
                // limits below compare against these whole megabytes.
                int usePotspoMB = (int) (FileUtil.getFileSize(VideoRecorder.getSavePath()) / 1024L / 1024L);
                storageUsed = "" + usePotspoMB;

                // Low free space is checked first, so when both limits are reached only 6051 is
                // sent; handleMessage then shows a toast and stops the recording.
                if (leftMB < VideoRecorder.getMinFreeSpaceMB()) {// 저장 용량이 부족 하다
                    Logger.d("ERROR_STORAGE_INSUFFICIENT");
                    uiHandler.sendEmptyMessage(6051);
                } else if (usePotspoMB >= VideoRecorder.getInstance().getMaxFileSizeMB()) {// 영상 녹화 용량이 제한 보다 크다
                    Logger.d("ERROR_STORAGE_MAXSIZE_EXCEED");
                    uiHandler.sendEmptyMessage(6052);
                }
            }

            // Message 6030 makes handleMessage ask the recorder to update its status; it is sent
            // only while debugRecording is on.
            if (AppSettings.debugRecording && uiHandler != null) {
                uiHandler.sendEmptyMessage(6030);
            }
        }
    }

    private void onEvent(CameraEvents.ForceBannerAutoLayoutEvent event) throws Exception {
        adjustSurfaceLayout();
    }

    /**
     * When the helper reports an open camera and the fragment is resumed, the camera is configured
     * and the preview started at once. Otherwise the controller is stopped and needsOpen is set so
     * that resumeCamera deals with it. isPaused starts true, so an open that arrives before the
     * first onResume is deferred.
     */
    private void onEvent(CameraOpenedEvent event) throws Exception {
        if (cameraController.getCameraHelper().isOpened() && !isPaused) {
            prepareCamera();
            startPreview();
        } else {
            needsOpen = true;
            cameraController.onStop();
        }
    }

    private void onEvent(CameraEvents.MagentaFpsEvent event) throws Exception {
        setMagentaFps(event.isEnabled());
    }

    /**
     * Set by newInstance; init dereferences cameraController without a check, so it must be set
     * before init runs.
     */
    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    private void setCallback(CameraCallback callback) {
        this.callback = callback;
    }

    private void setHandler(UiHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * guideView is drawn with a software layer. init and adjustSurfaceLayout use every view found
     * here, so this lookup must come before them.
     */
    @Override
    protected void findViews(View v) {
        guideView = v.findViewById(R.id.layout_guide);
        guideView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        container = v.findViewById(R.id.container);
        overlayView = v.findViewById(R.id.view_overlay);
        fpsView = v.findViewById(R.id.tv_fps);
        recView = v.findViewById(R.id.view_rec);
    }

    private View recView;

    /**
     * A background color of 0 is fully transparent, which removes the highlight.
     */
    private void setMagentaFps(boolean isMagenta) {
        if (isMagenta) {
            fpsView.setBackgroundColor(Color.MAGENTA);
        } else {
            fpsView.setBackgroundColor(0);
        }
    }

    private void setRedFps(boolean isRed) {
        if (isRed) {
            fpsView.setBackgroundColor(Color.RED);
        } else {
            fpsView.setBackgroundColor(0);
        }
    }

    /**
     * Wires the controller, UI handler and callback. A fragment made with the bare constructor
     * would reach init with cameraController null.
     */
    public static CameraFragment newInstance(CameraController cameraController, UiHandler uiHandler, CameraCallback callback) {
        CameraFragment fragment = new CameraFragment();
        fragment.setCallback(callback);
        fragment.setCameraController(cameraController);
        fragment.setHandler(uiHandler);
        return fragment;
    }

    ConstraintLayout container;
    private GuideOverlayView guideView;

    /**
     * Returns this so it can be chained after newInstance; the ratio in place at init time sets
     * the guide's 16:9 mode.
     */
    public CameraFragment setPictureRatio(PictureRatio pictureRatio) {
        this.pictureRatio = pictureRatio;
        return this;
    }

    /**
     * Each subscription forwards one event type to a handler. All of them are cleared in onStop,
     * so while stopped the fragment ignores capture, focus, ratio and handler-message events.
     * onPreviewStarted is called on every start, not only the first.
     */
    @Override
    public void onStart() {
        super.onStart();
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.TakePictureEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.RegionEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.FilterEvent.class, event -> onEvent(event)));
        // A CameraSessionEvent sets its filter the same way a FilterEvent does.
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.CameraSessionEvent.class, event -> setShader(event.getFilter())));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.CaptureModeEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.NotifyCykikEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.NotifyNewFilterEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.FocusDelayEvent.class, event -> onEvent(event)));

        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.UpdatePictureSizeEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.HardwareKeyEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.OnCameraTouchUiEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.ResumeEvent.class, event -> onEvent(event)));

        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.NotifyGridModeEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.CameraIndexChangedEvent.class, event -> onEvent(event)));
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.SystemUiVisibilityEvent.class, event -> onEvent(event)));

        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.CameraStateEvent.class, event -> onEvent(event)));
        // the screen's handler messages (frames, focus, sound, recording stop and save) reach the preview
        startDisposables.add(EventBus.getInstance().subscribe(CameraEvents.MessageEvent.class, event -> handleMessage(event.getMessage())));

        if (callback != null) {
            callback.onPreviewStarted();
        }
    }

    private void onEvent(CameraEvents.TakePictureEvent event) throws Exception {
        takePicture();
    }

    /**
     * RegionEvent changes only the picture ratio on the current camera; CameraIndexChangedEvent
     * below changes the ratio and the camera together.
     */
    private void onEvent(CameraEvents.RegionEvent event) throws Exception {
        changePictureRatio(event.getRatio());
    }

    private void onEvent(CameraEvents.FilterEvent event) throws Exception {
        setShader(event.getFilter());
    }

    private void onEvent(CameraEvents.CaptureModeEvent event) throws Exception {
        setCaptureMode(event.getMode());
    }

    private void onEvent(CameraEvents.NotifyCykikEvent event) throws Exception {
        // The value is treated as a detection rate: positive turns per-frame detection on, zero or
        // negative turns it off.
        updateDetection(event.getValue());
    }

    private void onEvent(CameraEvents.NotifyNewFilterEvent event) throws Exception {
        previewView.refresh();
    }

    /**
     * The delay goes to the handler in milliseconds and replaces any focus reset already pending.
     */
    private void onEvent(CameraEvents.FocusDelayEvent event) throws Exception {
        scheduleAutoFocus(event.getDelay());
    }

    private void onEvent(CameraEvents.UpdatePictureSizeEvent event) throws Exception {
        updatePictureSize();
    }

    /**
     * Only the focus key does anything in onKeyFocus.
     */
    private void onEvent(CameraEvents.HardwareKeyEvent event) throws Exception {
        onKeyFocus(event.getKeyCode());
    }

    /**
     * Coordinates are in preview pixels; a negative value focuses the preview center instead.
     */
    private void onEvent(CameraEvents.OnCameraTouchUiEvent event) throws Exception {
        focusAt(event.getX(), event.getY());
    }

    private void onEvent(CameraEvents.ResumeEvent event) throws Exception {
        resetState();
    }

    private void onEvent(CameraEvents.NotifyGridModeEvent event) throws Exception {
        setGuideline(event.getIndex());
    }

    /**
     * Any exception from switching the camera or ratio is caught here and clears cameraReady
     * through setFocusFailed.
     */
    private void onEvent(CameraEvents.CameraIndexChangedEvent event) throws Exception {
        try {
            requestCameraRatio(event.getRatio(), event.getCameraIndex());
        } catch (Exception e) {
            setFocusFailed(e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * A system UI change alters the usable area, so the surface sizes are recomputed and the
     * preview is asked to lay out again.
     */
    private void onEvent(CameraEvents.SystemUiVisibilityEvent event) throws Exception {
        adjustSurfaceLayout();
        previewView.requestLayoutUpdate();
    }

    /**
     * Opens or closes the camera outside the fragment lifecycle through the same paths as onResume
     * and onPause, without touching isPaused or the orientation watcher.
     */
    private void onEvent(CameraEvents.CameraStateEvent event) throws Exception {
        if (event.isOpen()) {
            resumeCamera();
        } else {
            pauseCamera();
        }
    }

    public void setShader(ShaderFilter shader) {
        previewView.setShader(shader);
    }

    /**
     * isPaused is cleared before resumeCamera, so a CameraOpenedEvent that arrives from here on
     * starts the preview instead of being deferred.
     */
    @Override
    public void onResume() {
        isPaused = false;
        super.onResume();
        resumeCamera();
        registerOrientation();
    }

    /**
     * Does the open work only when needsOpen is set. If the camera is still open, previewStarted
     * is set and onFrameAvailable replays the first-frame steps; otherwise the controller is asked
     * to open the camera at its current index. needsOpen is cleared even when this throws, so a
     * failed open is not retried until something sets the flag again.
     */
    private void resumeCamera() {
        if (needsOpen) {
            try {
                if (cameraController.getCameraHelper().isOpened()) {
                    previewStarted = true;
                    onFrameAvailable();
                } else {
                    cameraController.openCamera(cameraController.getCameraHelper().getCameraIndex());
                }
                previewView.requestLayoutUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            needsOpen = false;
        }
        // Reapplies detection at targetFps, which pauseCamera leaves unchanged when it turns
        // detection off; a targetFps of 0 keeps detection off.
        updateDetection((double) targetFps);
    }

    /**
     * Marks the camera for reopening, saves an active recording through releaseCamera (isBusy is
     * true only while recording in video mode), stops the controller, shows the overlay at full
     * opacity and turns detection off with updateTargetFps false, so resumeCamera can restore the
     * earlier rate.
     */
    private void pauseCamera() {
        needsOpen = true;
        if (isBusy()) {
            releaseCamera();
        }
        if (cameraController != null) {
            cameraController.onStop();
            cameraController.setStopFlag(true);
        }
        fadeOverlay(true);
        updateDetection(0.0, false);
    }

    /**
     * isPaused is set after pauseCamera; until onResume, a CameraOpenedEvent stops the controller
     * instead of starting a preview.
     */
    @Override
    public void onPause() {
        pauseCamera();
        isPaused = true;
        unregisterOrientation();
        super.onPause();
    }

    /**
     * clear disposes the onStart subscriptions but keeps the container usable, so the next onStart
     * can add new ones.
     */
    @Override
    public void onStop() {
        super.onStop();
        startDisposables.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears the preview's FPS counter and releases the preview, then clears the subscriptions
     * made in init and drops the callback.
     */
    @Override
    public void onDestroy() {
        if (previewView != null) {
            previewView.setFps(null);
            previewView.release();
        }
        if (destroyDisposables != null) {
            destroyDisposables.clear();
        }
        callback = null;
        super.onDestroy();
    }

    /**
     * Reached through the MessageEvent subscription, so messages arrive only between onStart and
     * onStop. Codes not listed fall to the default case and are ignored.
     */
    public void handleMessage(Message message) {
        switch (message.what) {
            // Frame arrival marks the preview as started, which onPictureReady requires before it
            // starts recording.
            case 807: // frame available
                Logger.e("FRAME_AVAILABLE");
                previewStarted = true;
                onFrameAvailable();
                break;
            // 5858 clears surfaceReady and 5859 sets it; 5860 also clears previewStarted, so no
            // recording can start until the next frame-available message.
            case 5858:
                surfaceReady = false;
                Logger.e("SURFACE_CREATED");
                break;
            case 5859:
                surfaceReady = true;
                break;
            case 5860:
                if (getActivity() != null && getActivity().getApplication() != null
                        && getActivity().getApplication() instanceof JPApplication) {
                    Logger.e("SURFACE_DESTROYED - app status : "
                            + ((JPApplication) getActivity().getApplication()).getAppState() + " from "
                            + getActivity().getLocalClassName());
                }
                previewStarted = false;
                surfaceReady = false;
                break;
            case 5861: { // reset focus to the continuous mode
                // Skipped when there is no camera, the preview is stopped or a capture is in
                // progress, so a reset queued by scheduleAutoFocus does not touch the camera
                // during a capture.
                if (cameraController == null || cameraController.getCameraHelper() == null) {
                    break;
                }
                Camera camera = cameraController.getCameraHelper().getCamera();
                if (camera == null) {
                    break;
                }
                if (cameraController != null && !cameraController.isPreviewing()) {
                    break;
                }
                if (previewView != null && previewView.isCapturing()) {
                    break;
                }
                try {
                    List<String> supportedFocusModes = camera.getParameters().getSupportedFocusModes();
                    if (supportedFocusModes != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        if (parameters != null) {
                            // Focus and metering areas are cleared only where the camera supports
                            // them, leaving area selection to the camera.
                            if (parameters.getMaxNumFocusAreas() > 0) {
                                parameters.setFocusAreas(null);
                                parameters.setFocusAreas(null);
                            }
                            if (parameters.getMaxNumMeteringAreas() > 0) {
                                parameters.setMeteringAreas(null);
                            }
                        }
                        // getFocusMode gives continuous-video while a video-mode recording runs
                        // and continuous-picture otherwise. The mode is applied only if supported,
                        // and autofocus is cancelled before setParameters, which ends any touch
                        // focus still running.
                        if (supportedFocusModes.contains(getFocusMode())) {
                            parameters.setFocusMode(getFocusMode());
                            Logger.d("Robin", "setFocusMode : Continuous-picture");
                            Logger.e("initializeFocusMode FOCUS_MODE_CONTINUOUS_PICTURE");
                            camera.cancelAutoFocus();
                            camera.setParameters(parameters);
                        }
                    }
                } catch (RuntimeException e) {
                    Logger.e("initializeFocusMode : " + e.toString());
                }
                break;
            }
            case 5862: { // focus timeout
                // The timeout acts only while a focus started by focusAt or focusRunnable is still
                // marked by isFocusing. It drops any pending focus reset, clears isFocusing so the
                // next touch is accepted, and cancels the focus.
                if (cameraController == null || cameraController.getCameraHelper() == null
                        || cameraController.getCameraHelper().getCamera() == null) {
                    break;
                }
                if (cameraController != null && !cameraController.isPreviewing()) {
                    break;
                }
                if (previewView != null && previewView.isCapturing() || !isFocusing) {
                    break;
                }
                if (uiHandler != null) {
                    uiHandler.removeMessages(5861);
                }
                try {
                    isFocusing = false;
                    cameraController.getCameraHelper().getCamera().cancelAutoFocus();
                } catch (RuntimeException e) {
                    Logger.e("CANCEL_FOCUSING fail e : " + e.toString());
                }
                break;
            }
            case 5863:
                SoundUtil.play();
                break;
            // 5880 and 5881 switch the FPS label's red highlight on and off; 5890 and 5891 do the
            // same with magenta.
            case 5880:
                setRedFps(true);
                break;
            case 5881:
                setRedFps(false);
                break;
            // 5883 ends the stopping state that resumeCapture sets; the shutter lock, if set, is
            // released 200 ms later.
            case 5883:
                isStoppingVideo = false;
                if (isShutterLocked) {
                    uiHandler.postDelayed(() -> isShutterLocked = false, 200L);
                }
                break;
            case 5885: // save the recorded video
                // The observer maps the save result onto callback.onVideoStopped: false after
                // onNext or onComplete, true after onError. For a video capture launch, onNext
                // returns the saved URI as RESULT_OK and finishes the activity; a null URI is left
                // out of the result. The location is passed only when geotagging is enabled.
                VideoRecorder.getInstance().save(previewView, uiHandler, getContext().getContentResolver(), new Observer<Uri>() {
                    @Override
                    public void onNext(Uri uri) {
                        try {
                            if (isVideoCapture) {
                                if (uri != null && getActivity() != null) {
                                    Intent intent = new Intent();
                                    intent.setData(uri);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                            onComplete();
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onVideoStopped(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (callback != null) {
                            callback.onVideoStopped(false);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                }, AppSettings.screenSize.x, AppSettings.isGeoTag ? AppSettings.lastLocation : null);
                break;
            case 5890:
                setMagentaFps(true);
                break;
            case 5891:
                setMagentaFps(false);
                break;
            case 6030:
                VideoRecorder.getInstance().updateStatus();
                break;
            case 6040:
                if (fpsView != null) {
                    fpsView.setBackgroundColor(Color.YELLOW);
                }
                break;
            case 6041:
                if (fpsView != null) {
                    fpsView.setBackgroundColor(Color.RED);
                }
                break;
            // 6050 expects message.obj to be a String for the toast; if the preview is recording
            // and the camera previewing, it then calls startVideo, which asks the recorder to
            // finish the recording.
            case 6050:
                EventBus.getInstance().post(new CameraEvents.ToastEvent((String) message.obj, true));
                if (previewView != null && previewView.isRecording()) {
                    if (cameraController != null && cameraController.isPreviewing()) {
                        startVideo();
                    }
                }
                break;
            // 6051 and 6052 are sent by onFps when free space runs low or the file reaches its
            // size limit, and 6053 shows its own toast. Each one stops the recording only while
            // the preview is recording and the camera is previewing.
            case 6051:
                EventBus.getInstance().post(new CameraEvents.ToastEvent(getString(R.string.video_error_storage_insufficient), true));
                if (previewView != null && previewView.isRecording()) {
                    if (cameraController != null && cameraController.isPreviewing()) {
                        stopVideo();
                    }
                }
                break;
            case 6052:
                EventBus.getInstance().post(new CameraEvents.ToastEvent(getString(R.string.video_error_storage_maxsize_alert), true));
                if (previewView != null && previewView.isRecording()) {
                    if (cameraController != null && cameraController.isPreviewing()) {
                        stopVideo();
                    }
                }
                break;
            case 6053:
                EventBus.getInstance().post(new CameraEvents.ToastEvent(getString(R.string.video_pref_stop_recording), true));
                if (previewView != null && previewView.isRecording()) {
                    if (cameraController != null && cameraController.isPreviewing()) {
                        stopVideo();
                    }
                }
                break;
            default:
                break;
        }
    }

    private int lastOrientation = -1;
    /**
     * Drives the choice of preview and picture sizes, the surface height, the recorder ratio and
     * how detected points are mapped; PIC_4X3 holds until setPictureRatio or an event changes it.
     */
    private PictureRatio pictureRatio = PictureRatio.PIC_4X3;
    private PictureRatio pendingRatio;
    /**
     * Video mode changes the focus choice in getFocusMode, lets onFps run, and is required for
     * isBusy to be true.
     */
    private CaptureMode captureMode = CaptureMode.PICTURE;
    private CameraCallback callback;
    private CameraController cameraController;
    private View overlayView;

    private boolean isRunning = false;

    private UiHandler uiHandler;

    private PreviewView previewView;
    /**
     * Starts true so the first onResume opens the camera; pauseCamera and a deferred
     * CameraOpenedEvent set it again.
     */
    private boolean needsOpen = true;

    /**
     * surfaceReady and previewStarted follow the surface and frame messages in handleMessage;
     * previewStarted gates recording in onPictureReady.
     */
    private boolean surfaceReady = false;
    private boolean previewStarted = false;
    /**
     * isSavingVideo is set by releaseCamera when it stops a recording and cleared by
     * UpdateSizeEvent or resumeCapture; isStoppingVideo is set by resumeCapture and cleared by
     * message 5883.
     */
    private boolean isSavingVideo = false;

    private boolean isStoppingVideo = false;

    private boolean restartPending = false;

    /**
     * The last rate given to updateDetection with updateTargetFps true; resumeCamera reapplies it.
     */
    private int targetFps;
    private Camera.CameraInfo cameraInfo;

    private boolean isImageCapture = false; // launched by an image capture intent
    private boolean isVideoCapture = false; // launched by a video capture intent


    private boolean isCapturePending = false;
    private boolean isShutterLocked = false;
    /**
     * isTakingPicture blocks a second takePicture; clearCapturing resets it one second after a
     * frame arrives.
     */
    private boolean isTakingPicture = false;
    private boolean cameraReady = false;

    private Camera.Size pictureSize;
    /**
     * True only for a non-front camera with zoom support; prepareCamera then sets zoom to 0.
     */
    private boolean zoomReset = false;
    /**
     * Keeps updatePictureSize from starting again while it is already running.
     */
    private boolean isUpdatingPicSize = false;
    /**
     * When true, each processed preview frame runs detection; updateDetection sets it, and
     * onFrameAvailable reattaches the callback after a restart.
     */
    private boolean frameCallbackEnabled = false;
    private OrientationWatcher orientationWatcher;

    /**
     * Holds a recording request that arrived while the camera was not previewing; onFrameAvailable
     * replays it once through onPictureReady.
     */
    private boolean hasPendingPicture = false;
    private Bitmap pendingBitmap;
    private int pendingOrientation;

    /**
     * Starts true because the fragment is not resumed when it is created; a CameraOpenedEvent
     * defers setup while it is set.
     */
    private boolean isPaused = true;

    /**
     * On a change the watcher is stopped, so it reports once per start, and a continuous-focus
     * reset is queued 100 ms later; autoFocusCallback starts the watcher again after a successful
     * focus.
     */
    private OrientationWatcher.OrientationCallback orientationCallback = new OrientationWatcher.OrientationCallback() {
        @Override
        public void onOrientationChanged() {
            if (orientationWatcher != null) {
                orientationWatcher.stop();
            }
            scheduleAutoFocus(100);
        }
    };

    /**
     * Detected points, rebuilt on each processed frame; this same list is handed to the sparkle
     * filter and is cleared when detection is turned off.
     */
    ArrayList<PointF> focusPoints = new ArrayList<PointF>();
    /**
     * featurePoints holds x,y pairs from the native call and pixelBuffer is its output buffer,
     * sized width times height, so a 1280x960 frame needs 1,228,800 ints.
     */
    private int[] featurePoints;
    /**
     * An even value derived from the requested rate in updateDetection and passed to the native
     * call; 0 while detection is off.
     */
    private int detectThreshold;
    private boolean sizeInitialized;
    /**
     * thresholdLow is passed to the native call for the front camera and thresholdHigh for the
     * back camera.
     */
    private int thresholdLow = 500;
    private int thresholdHigh = 600;
    /**
     * Counts the callbacks that pass the early checks; only even counts are processed.
     */
    private int frameCounter;
    private int[] pixelBuffer;

    /**
     * Runs on each preview frame while attached through setPreviewCallback. It returns early when
     * detection is off, nothing is loaded in DetectionState, or the controller or its helper is
     * gone.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] byteData, Camera camera2) {
            if (byteData == null) return;

            if (!frameCallbackEnabled) {
                return;
            }

            if (DetectionState.loadedCount <= 0) {
                return;
            }

            if (cameraController == null) {
                return;
            }

            if (cameraController.getCameraHelper() == null) {
                return;
            }

            // only every second frame is processed
            frameCounter++;
            if (frameCounter % 2 != 0) {
                return;
            }

            // The buffers are sized from the current preview size and point count and are
            // reallocated only when those change, so a steady stream of frames reuses them.
            Camera.Size previewSize = cameraController.getCameraHelper().getPreviewSize();
            if (previewSize == null) {
                return;
            }
            try {
                int fArray = FeaturePointConfig.pointCount;

                if (featurePoints == null || featurePoints.length != fArray) {
                    featurePoints = new int[fArray];
                }
                if (pixelBuffer == null || pixelBuffer.length != previewSize.width * previewSize.height) {
                    pixelBuffer = new int[previewSize.width * previewSize.height];
                }
                // Reset to -1 on each frame so pairs the native call leaves untouched are skipped
                // below.
                for (int i = 0; i < featurePoints.length; i++) {
                    featurePoints[i] = -1;
                }

                boolean isFrontCamera = false;
                if (cameraController != null && cameraController.getCameraHelper() != null) {
                    isFrontCamera = cameraController.getCameraHelper().isFrontFacing();
                }

                // When the model string matches one listed device model, the front-camera
                // threshold drops to 400, and the field keeps that value for the fragment's
                // lifetime.
                if (!Build.MODEL.contains("NXT-DL00") && !Build.MODEL.contains("J111F")
                        && Build.MODEL.contains("TG-L800S")) {
                    thresholdLow = 400;
                }

                // The frame, its size, the buffers, detectThreshold and the per-camera threshold
                // go to the native routine; its featurePoints output is read below as pixel
                // coordinates in the preview frame.
                ImageNativeLibrary.nv21ToRgbaNeon(byteData, previewSize.width, previewSize.height,
                        pixelBuffer, featurePoints, detectThreshold,
                        isFrontCamera ? thresholdLow : thresholdHigh);
                focusPoints.clear();
                for (int i = 0; i < featurePoints.length; i += 2) {
                    if (featurePoints[i] > -1 && featurePoints[i + 1] > -1) {
                        // Each valid pair is normalized to 0..1 of the frame and then flipped on
                        // both axes; in a 1280x960 frame, point (320, 240) becomes (0.25, 0.25)
                        // and then (0.75, 0.75).
                        float x = (float) featurePoints[i] / previewSize.width;
                        float y = (float) featurePoints[i + 1] / previewSize.height;

                        float newX = 1.0f - x;
                        float newY = 1.0f - y;

                        float scale = previewView.getScaleX();

                        // In 1:1 mode the x offset from center is stretched by preview width over
                        // view height when that is above 1: width 1280 and height 1080 give about
                        // 1.185, so 0.7 becomes 0.5 + 1.185 * 0.2, about 0.737. Other ratios
                        // shrink the offset by the view's x scale when it is above 1: a scale of
                        // 1.2 turns 0.8 into 0.75.
                        if (pictureRatio == PictureRatio.PIC_1X1) {
                            float h = (float) previewSize.width / previewView.getHeight();
                            if (h > 1.0f) {
                                if (newX > 0.5f) {
                                    newX = 0.5f + (h * (newX - 0.5f));
                                } else {
                                    newX = 0.5f - (h * (0.5f - newX));
                                }
                            }
                        } else {
                            if (scale > 1.0f) {
                                if (newX > 0.5f) {
                                    newX = 0.5f + ((newX - 0.5f) / scale);
                                } else {
                                    newX = 0.5f - ((0.5f - newX) / scale);
                                }
                            }
                        }

                        // The front camera mirrors x again after the scaling.
                        if (isFrontCamera) {
                            newX = 1.0f - newX;
                        }

                        // Stored as (y, x), so the filter's first coordinate comes from the
                        // frame's vertical axis.
                        focusPoints.add(new PointF(newY, newX));
                    }
                }

                // The view's aspect ratio is sent with the points; a 1080x1440 view gives 0.75.
                if (cykikFilter != null) {
                    cykikFilter.setCykikParameters((float) previewView.getWidth() / previewView.getHeight(), focusPoints);
                }
            } catch (Exception e) {
                // A failing frame is printed and dropped; the next processed frame starts over
                // with fresh buffers contents.
                e.printStackTrace();
            }
        }
    };

    /**
     * Starts a video recording, or toggles pause on one in progress. When the camera is not
     * previewing the request is stored and replayed by onFrameAvailable. Otherwise focus is first
     * switched to continuous-video, or auto where that is not supported.
     */
    @Override
    public void onPictureReady(Bitmap bitmap, int orientation) {
        if (cameraController != null && !cameraController.isPreviewing()) {
            // keep the picture until the preview is active
            storePendingPicture(bitmap, orientation);
            return;
        }

        boolean focusSet = setFocusModeIfSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        if (!focusSet) {
            setFocusModeIfSupported(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // already recording: toggle pause
        if (previewView.isRecording()) {
            previewView.togglePause();
            // The callback hears the state after the toggle, paused or resumed.
            if (previewView.isPaused()) {
                if (callback != null) {
                    callback.onRecordingPaused();
                }
            } else {
                if (callback != null) {
                    callback.onRecordingResumed();
                }
            }
            return;
        }

        // Recording needs a frame to have arrived, no save or stop in progress, and a preview
        // whose video side reports ready; each failed check drops the request without telling the
        // callback.
        if (!previewStarted) {
            return;
        }

        // if video is saving, ignore picture
        if (isSavingVideo == true) {
            return;
        }

        // if video is stopping, ignore picture
        if (isStoppingVideo == true) {
            return;
        }

        if (previewView == null) {
            return;
        }

        if (!previewView.isVideoReady()) {
            Logger.e("video isn't ready recording not yet");
            return;
        }


        // needsFlip is true for the back camera, and for the front camera only when frontVideoFlip
        // is on; the recorder gets its negation, so only a front camera without frontVideoFlip
        // passes true.
        boolean needsFlip = !cameraController.getCameraHelper().isFrontFacing() || (AppSettings.frontVideoFlip && cameraController.getCameraHelper().isFrontFacing());
        // 1:1 and full map to their video ratios; every other ratio records as 4:3.
        VideoRatio videoRatio = (pictureRatio == PictureRatio.PIC_FULL) ? VideoRatio.PIC_FULL : ((pictureRatio == PictureRatio.PIC_1X1) ? VideoRatio.PIC_1X1 : VideoRatio.PIC_4X3);
        boolean success = VideoRecorder.getInstance().start(previewView, videoRatio, orientation, !needsFlip, uiHandler, AppSettings.screenSize.x, AppSettings.screenSize.y, AppSettings.videoBitrate);
        // If the recorder does not start, no sticker is added and the callback is not told.
        if (!success) {
            return;
        }

        if (fpsView != null) {
            fpsView.setBackgroundColor(Color.RED);
        }

        // add sticker
        if (bitmap != null && !bitmap.isRecycled() && previewView != null) {
            // The sticker is appended as a BlendFilter tagged "sticker" at the end of the current
            // chain, and the chain is set on the preview again; releaseCamera removes it only
            // while it is still the last filter.
            ShaderFilter filter = previewView.getShader();
            if (filter != null) {
                BlendFilter f = new BlendFilter();
                f.setTag("sticker");
                f.setBlendBitmap(BlendFilter.BlendMode.NORMALBLEND, bitmap);

                filter.add(f);

                previewView.setShader(filter);
            }
        }

        // The buttons stay disabled for 200 ms after recording starts.
        setButtonEnabled(false);
        uiHandler.postDelayed(() -> enableButton(), 200L);

        if (callback != null) {
            callback.onVideoStarted();
        }
    }

    private void enableButton() {
        setButtonEnabled(true);
    }

    @Override
    protected void enterAnim() {
    }

    /**
     * Video mode only switches the preview mode, since onPictureReady sets video focus when
     * recording starts; picture mode prefers continuous-picture focus and falls back to auto.
     */
    private void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
        if (this.captureMode.isVideo()) {
            if (previewView != null) {
                previewView.setPreviewMode(PreviewMode.VIDEO);
            }
        } else {
            boolean focusSet = setFocusModeIfSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            if (!focusSet) {
                setFocusModeIfSupported(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (previewView != null) {
                previewView.setPreviewMode(PreviewMode.STILL_IMAGE);
            }
        }
    }

    private void onPreviewShown() {
    }

    private boolean isFocusing = false;

    public static class CameraPicSizeNullException extends Exception {
        public CameraPicSizeNullException(String r) {
            super(r);
        }
    }

    public static class CameraPreviewSizeNullException extends Exception {
        public CameraPreviewSizeNullException(String r) {
            super(r);
        }
    }

    /**
     * Runs for each frame-available message and when resumeCamera finds the camera still open. It
     * fades the overlay out, clears isTakingPicture one second later, reattaches the detection
     * callback when detection is on and the camera is previewing, and replays at most one stored
     * recording request.
     */
    private void onFrameAvailable() {
        fadeOverlay(false);
        uiHandler.postDelayed(() -> clearCapturing(), 1000L);
        if (frameCallbackEnabled) {
            if (cameraController != null && cameraController.isPreviewing()) {
                previewView.setPreviewCallback(previewCallback);
            }
        }
        if (hasPendingPicture) {
            hasPendingPicture = false;
            onPictureReady(pendingBitmap, pendingOrientation);
        }
    }

    private void clearCapturing() {
        isTakingPicture = false;
    }

    /**
     * Does nothing during a capture or a recording; the controller is started only when it is not
     * already previewing, and failures are logged rather than thrown.
     */
    private void startPreview() {
        if (previewView == null || cameraController == null) {
            return;
        }

        if (previewView.isCapturing()) {
            return;
        }

        if (previewView.isRecording()) {
            return;
        }

        if (!cameraController.isPreviewing()) {
            try {
                if (cameraController.startPreview()) {
                    onPreviewShown();
                }
            } catch (Exception e) {
                Logger.e(e.getLocalizedMessage());
            }
        } else {
            try {
                onPreviewShown();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(e.getLocalizedMessage());
            }
        }
    }

    private void registerOrientation() {
        if (orientationWatcher != null) {
            orientationWatcher.register();
        }
    }

    private void unregisterOrientation() {
        if (orientationWatcher != null) {
            orientationWatcher.unregister();
        }
    }

    /**
     * Only one request runs at a time; isTakingPicture stays set until clearCapturing runs one
     * second after the next frame arrives. Nothing happens without a callback, and with a callback
     * but no handler only the overlay is shown; the shutter itself is left to onHardwareShutter.
     */
    public void takePicture() {
        if (isTakingPicture) {
            return;
        }

        if (callback != null) {
            fadeOverlay(true);
            if (uiHandler != null) {
                isTakingPicture = true;
                if (callback != null) {
                    callback.onHardwareShutter();
                }
            }
        }
    }

    /**
     * Reads the level for the current camera from preferences: the front camera uses
     * newBeautyLevel, defaulting to beauty_level (default 2), and the back camera uses
     * newBeautyLevelBack, defaulting to 0 when onlyFrontBeauty is on (its default) and to
     * beauty_level otherwise. With default preferences the back camera gets 0 and the front 2. The
     * level goes through AppUtil.range with bounds 0 and 1 into the filter, and the raw level is
     * posted as a ProgressEvent.
     */
    private void applyBeauty() {
        int normalBeautyLevel = getPref().getInt("beauty_level", 2);
        boolean onlyFrontBeauty = getPref().getBoolean("onlyFrontBeauty", true);

        int newBeautyLevel;
        if (cameraController != null && cameraController.getCameraHelper() != null && cameraController.getCameraHelper().isFrontFacing()) {
            newBeautyLevel = getPref().getInt("newBeautyLevel", normalBeautyLevel);
            cykikFilter.setBeautyLevel(AppUtil.range(newBeautyLevel, 0.0f, 1.0f));
        } else {
            newBeautyLevel = getPref().getInt("newBeautyLevelBack", onlyFrontBeauty ? 0 : normalBeautyLevel);
            cykikFilter.setBeautyLevel(AppUtil.range(newBeautyLevel, 0.0f, 1.0f));
        }

        EventBus.getInstance().post(new CameraEvents.ProgressEvent(newBeautyLevel));
    }

    /**
     * Configures an open camera for the current ratio: focus mode, shutter sound, preview and
     * picture sizes, zoom and display orientation. A missing piece or failed step returns early,
     * mostly after onCameraError, and then cameraReady is not set. It runs after the camera opens
     * and again when the ratio switches to or from full.
     */
    @SuppressLint("NewApi")
    private void prepareCamera() {
        if (cameraController == null) {
            return;
        }
        if (cameraController.getCameraHelper() == null) {
            return;
        }

        if (cameraController.getCameraHelper().getCamera() == null) {
            return;
        }

        if (callback != null) {
            callback.onCameraOpened();
        }

        Logger.e("morgan ready camera start " + (Thread.currentThread() == Looper.getMainLooper().getThread()));

        List<Camera.Size> sizes = cameraController.getCameraHelper().getSupportedPreviewSizes();
        List<Camera.Size> picsizes = cameraController.getCameraHelper().getSupportedPictureSizes();
        int cameraIndex = cameraController.getCameraHelper().getCameraIndex();
        boolean hasZoomSupport = cameraController.getCameraHelper().isZoomSupported();
        List<String> modes = cameraController.getCameraHelper().getSupportedFocusModes();
        cameraController.getCameraHelper().getSupportedFlashModes();

        // Zoom is reset to 0 later only on a non-front camera that supports zoom.
        if (hasZoomSupport == true && cameraController.getCameraHelper().isFrontFacing() == false) {
            zoomReset = true;
        } else {
            zoomReset = false;
        }

        // cameraIndex is compared with CAMERA_FACING_BACK, whose value is 0, so this runs for
        // camera index 0; the preferred mode falls back to auto and then to infinity.
        if (modes != null && cameraIndex == Camera.CameraInfo.CAMERA_FACING_BACK) {
            try {
                Camera camera = cameraController.getCameraHelper().getCamera();
                if (camera != null) {
                    Camera.Parameters params = camera.getParameters();

                    if (params != null) {
                        if (modes.contains(getFocusMode())) {
                            params.setFocusMode(getFocusMode());
                            camera.setParameters(params);
                            Logger.d("Robin", "Set Camera Mode : Continuous-picture");
                        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            camera.setParameters(params);
                            Logger.d("Robin", "Set Camera Mode : Auto");
                        } else if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
                            params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
                            camera.setParameters(params);
                            Logger.d("Robin", "set camera param : infinity");
                        }
                    }
                }
            } catch (Exception e) {
                Logger.d("Robin", "Can't init focus Mode");
                e.printStackTrace();
            }
        }

        Camera camera = cameraController.getCameraHelper().getCamera();
        // enableShutterSound exists from API 17 on; a failure is logged and ignored.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                camera.enableShutterSound(false);
            } catch (Exception e) {
                Logger.e("casey");
            }
        }

        // w and h start as the screen size and are swapped when the configuration is portrait.
        int w = AppSettings.screenSize.x;
        int h = AppSettings.screenSize.y;

        boolean flip = ((getResources().getConfiguration().orientation) == Configuration.ORIENTATION_PORTRAIT);

        if (flip == true) {
            int temp = w;
            w = h;
            h = temp;
        }

        // A camera that cannot return its parameters, or null size lists, ends setup with the
        // restart error.
        Camera.Parameters params;
        try {
            params = camera.getParameters();
        } catch (Exception e) {
            if (callback != null && getContext() != null) {
                callback.onCameraError(getContext().getString(R.string.error_camera_restart));
            }

            return;
        }

        if (params == null || sizes == null || picsizes == null) {
            if (callback != null && getContext() != null) {
                callback.onCameraError(getContext().getString(R.string.error_camera_restart));
            }
            return;
        }

        // Full ratio needs a size of 16:9 or wider in both the preview and picture lists, and
        // hasWideSize is false when FileNames.isFullRatioSupported is false. If full is selected
        // but not available, the callback is told to disable it and setup stops here.
        boolean hasWideSize = hasWideSize(sizes);

        if (hasWideSize) {
            hasWideSize = hasWideSize(picsizes);
        }

        if (hasWideSize == false && pictureRatio == PictureRatio.PIC_FULL) {
            callback.disableFullRatio();
            return;
        }

        // findPreviewSize matches exactly 16:9 for full and 4:3 for every other ratio, so 1:1 uses
        // a 4:3 preview.
        Camera.Size optimalPreviewSize = findPreviewSize(sizes, w, h, pictureRatio);

        if (optimalPreviewSize == null) {
            new CameraPreviewSizeNullException("optimalPreviewSize is null. Back to home");

            if (callback != null) {
                callback.onCameraError(getString(R.string.error_camera_restart));
            }
            return;
        }

        Logger.e("!!! 프리" + optimalPreviewSize.width + " - " + optimalPreviewSize.height);

        params.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

        // The read-back check stops setup when the parameters report no preview size after the
        // set.
        if (params.getPreviewSize() == null) {
            new CameraPreviewSizeNullException("parameters.previewSize is null. Back to home");

            if (callback != null) {
                callback.onCameraError(getString(R.string.error_camera_restart));
            }
            return;
        }

        Logger.e("PreviewSize get check : " + params.getPreviewSize().width + " x " + params.getPreviewSize().height);

        try {
            // The cap is the smaller of the engine and device caps, and findPictureSize treats 0
            // as 3000; the expected ratio is 16:9 for full and 4:3 otherwise.
            int maxPicSize = Math.min(EngineConfig.maxPicSize, EngineConfig.deviceMaxPicSize); // 사진 사이즈
            pictureSize = findPictureSize(picsizes, pictureRatio == PictureRatio.PIC_FULL ? 1.77777777777778 : 1.33333333333333, maxPicSize);
            if (pictureSize == null) {
                new CameraPicSizeNullException("optimalPicSize is null. Back to home");

                if (callback != null) {
                    callback.onCameraError(getString(R.string.error_camera_restart));
                }
                return;
            }

            Logger.e("getOptimalPicSize RESULT - C.MAX_PIC_SIZE : " + maxPicSize + " RESIZE_SIZE : " + EngineConfig.resizeSize + " !!!! 사진 " + pictureSize.width + " - " + pictureSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);

            Logger.e("check memory : " + AppUtil.checkBitmapFitsInMemory(pictureSize.width, pictureSize.height, 4));

        } catch (Exception e) {
            Logger.e("set picture param error : " + e.getLocalizedMessage());
        }

        try {
            // A failed setZoom is ignored.
            if (zoomReset) {
                params.setZoom(0);
            }
        } catch (Exception e) {}

        // Parameters are written only while the preview is stopped; a failed write is retried once
        // with the preview width and height swapped, and a second failure is only printed.
        if (cameraController.isPreviewing() == false) {
            try {
                camera.setParameters(params);
            } catch (Exception ex) {
                // retry with the preview size swapped
                try {
                    params.setPreviewSize(optimalPreviewSize.height, optimalPreviewSize.width);
                    camera.setParameters(params);
                } catch (Exception e) {
                    new Throwable("setParam Failed : " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
        }

        try {
            // The focal length, white balance and the iso and aperture strings are copied into
            // AppSettings fields and logged; a failure here is ignored.
            AppSettings.screenScale = params.getFocalLength();
            AppSettings.lastPhotoPath = params.getWhiteBalance();
            AppSettings.lastVideoPath = params.get("iso");
            AppSettings.lastSavedName = params.get("aperture");
            Logger.e("camera para info " + AppSettings.screenScale + " " + AppSettings.lastPhotoPath + " " + AppSettings.lastVideoPath + " " + AppSettings.lastSavedName);
        } catch (Exception ex) {}

        try {
            if (getActivity() != null) {
                // The display rotation picks the camera's display orientation: rotations 0 and 270
                // give 180, 90 gives 0 and 180 gives 270.
                switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0: // This is display orientation
                        camera.setDisplayOrientation(180);
                        break;
                    case Surface.ROTATION_90:
                        camera.setDisplayOrientation(0);
                        break;
                    case Surface.ROTATION_180:
                        camera.setDisplayOrientation(270);
                        break;
                    case Surface.ROTATION_270:
                        camera.setDisplayOrientation(180);
                        break;
                }
            }
        } catch (Exception e) {}
        // Reached only when none of the early returns above was taken.
        cameraReady = true;
        Logger.e("morgan ready camera end ");
    }

    /**
     * Recomputes and applies only the picture size for the current ratio; isUpdatingPicSize blocks
     * reentry and is cleared on both exit paths. If findPictureSize returns null, the log line
     * throws, the catch leaves the picture size as it was, and the parameters are still written
     * back.
     */
    private void updatePictureSize() {
        if (isUpdatingPicSize) {
            return;
        }

        isUpdatingPicSize = true;

        Camera camera;
        List<Camera.Size> picSizes;
        Camera.Parameters params;

        try {
            camera = cameraController.getCameraHelper().getCamera();
            picSizes = cameraController.getCameraHelper().getSupportedPictureSizes();
            params = camera.getParameters();
        } catch (Exception ex) {
            isUpdatingPicSize = false;
            return;
        }

        try {
            int maxPicSize = Math.min(EngineConfig.maxPicSize, EngineConfig.deviceMaxPicSize); // 사진 사이즈
            pictureSize = findPictureSize(picSizes, pictureRatio == PictureRatio.PIC_FULL ? 1.77777777777778 : 1.33333333333333, maxPicSize);

            Logger.e("getOptimalPicSize RESULT - C.MAX_PIC_SIZE : " + maxPicSize + " RESIZE_SIZE : " + EngineConfig.resizeSize + " !!!! 사진 " + pictureSize.width + " - " + pictureSize.height);
            params.setPictureSize(pictureSize.width, pictureSize.height);
        } catch (Exception e) {
            Logger.e("Taylor set picture param error : " + e.getLocalizedMessage());
        }

        try {
            camera.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        isUpdatingPicSize = false;
    }

    /**
     * Picks a preview size with the exact aspect of the ratio family, 16:9 for full and 4:3
     * otherwise. The performance level sets a limit of 960x720, 1280x960 at level 2, or 1440x1080
     * at level 3 and up. The first pass takes the smallest matching size above the limit; only if
     * there is none does the second take the largest matching size within it. Returns null when
     * sizes is null or nothing matches.
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes, int targetWidth, int targetHeight, PictureRatio pictureRatio) {
        Camera.Size optimalSize = null;

        if (sizes == null) {
            return null;
        }

        int maxPreviewW = 960;
        int maxPreviewH = 720;
        int level = DeviceUtil.getPerformanceLevel();
        if (level >= 3) {
            maxPreviewW = 1440;
            maxPreviewH = 1080;
        } else if (level == 2) {
            maxPreviewW = 1280;
            maxPreviewH = 960;
        }

        // smallest matching size above the limit
        for (Camera.Size size : sizes) {
            // A size is within the limit only when both sides fit; at level 2, 1280x960 is within
            // and 1440x1080 is above.
            if (maxPreviewW >= size.width && maxPreviewH >= size.height) {
                continue;
            }

            // Integer cross-multiplication avoids float error: 1440x1080 passes the 4:3 test with
            // 4320 on both sides, and 1920x1080 passes 16:9 with 17280 on both sides.
            if ((pictureRatio == PictureRatio.PIC_FULL ? 16 : 4) * size.height != (pictureRatio == PictureRatio.PIC_FULL ? 9 : 3) * size.width) {
                continue;
            }

            // At level 2 with 4:3 sizes 640x480, 1280x960, 1440x1080 and 1920x1440, the first two
            // are within the limit, and of the rest 1440x1080 has the smaller area, so it is
            // returned.
            if (optimalSize == null || optimalSize.width * optimalSize.height > size.width * size.height) {
                optimalSize = size;
            }
        }

        // otherwise the largest matching size within the limit
        if (optimalSize == null) {
            for (Camera.Size size : sizes) {
                if (!(maxPreviewW >= size.width && maxPreviewH >= size.height)) {
                    continue;
                }

                if ((pictureRatio == PictureRatio.PIC_FULL ? 16 : 4) * size.height != (pictureRatio == PictureRatio.PIC_FULL ? 9 : 3) * size.width) {
                    continue;
                }

                // In both passes only a strictly larger or smaller area replaces the choice, so on
                // equal areas the earlier size in the list is kept.
                if (optimalSize == null || optimalSize.width * optimalSize.height < size.width * size.height) {
                    optimalSize = size;
                }
            }
        }

        return optimalSize;
    }

    /**
     * Chooses a picture size within 0.05 of expectedRatio and no wider than maxSize, guided by the
     * quality level and a screen-derived target pw by ph. Returns null with no activity or a null
     * list; when no size is within tolerance it falls back to the size whose height is closest to
     * the display's shorter side.
     */
    private Camera.Size findPictureSize(List<Camera.Size> sizes, double expectedRatio, int maxSize) {
        if (getActivity() == null) {
            return null;
        }

        if (sizes == null) {
            return null;
        }

        if (maxSize == 0) {
            maxSize = 3000;
        }

        final double ASPECT_TOLERANCE = 0.05;
        Camera.Size optimalSize = null;

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // targetHeight is used only by the last fallback; if the display reports 0, the height is
        // read again through the window service.
        int targetHeight = Math.min(display.getHeight(), display.getWidth());
        if (targetHeight <= 0) {
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            targetHeight = display.getHeight();
        }

        Logger.e("getOptimalPicSize modelName " + Build.MODEL.toUpperCase());

        int pw, ph;

        // pw is the screen width and ph that width times the ratio, truncated: a 1080-wide screen
        // gives 1920 for full, 1439 for 4:3 (1080 * 1.33333333333333 is just under 1440) and 1080
        // for 1:1.
        pw = AppSettings.screenSize.x;
        ph = (int) (AppSettings.screenSize.x * (pictureRatio == PictureRatio.PIC_FULL ? 1.77777777777778 : (pictureRatio == PictureRatio.PIC_4X3) ? 1.33333333333333 : 1.0));

        ArrayList<Camera.Size> sizeArr = new ArrayList<Camera.Size>();
        // Matches are collected in list order until the first one narrower than pw or shorter than
        // ph, which is added before the loop stops; with a list ordered from large to small,
        // sizeArr holds the matches that cover pw by ph plus one smaller one.
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size cursize = sizes.get(i);
            double ratio = (double) cursize.width / cursize.height;

            Logger.e("getOptimalPicSize p ratio " + cursize.width + "x" + cursize.height + " : " + ratio + " " + pw + " " + ph);

            // With maxSize 3000, pw 1080 and ph 1439, the list 4000x3000, 3264x2448, 2048x1536,
            // 1600x1200 yields 2048x1536 and 1600x1200: the first two are wider than 3000, and
            // 1600x1200 ends the loop because 1200 is below 1439.
            if (Math.abs(ratio - expectedRatio) < ASPECT_TOLERANCE && cursize.width <= (maxSize)) {
                Logger.e("getOptimalPicSize call ratio " + cursize.width + "x" + cursize.height + " : " + ratio);

                sizeArr.add(cursize);

                if (cursize.width < pw || cursize.height < ph) {
                    break;
                }

                if (cursize.width != pw) {
                    int height = cursize.height;
                }
            }
        }

        if (sizeArr.size() > 0) {
            // HIGH takes the first collected size. MEDIUM takes index size / 2 and any other level
            // the last entry, but only when the first entry covers pw by ph; otherwise both take
            // the first. In the example HIGH gives 2048x1536 and the other levels give 1600x1200.
            if (AppSettings.qualityLevel == AppSettings.Quality.HIGH) {
                optimalSize = sizeArr.get(0);
            } else if (AppSettings.qualityLevel == AppSettings.Quality.MEDIUM) {
                Camera.Size some = sizeArr.get(0);
                if (some.width >= pw && some.height >= ph) {
                    optimalSize = sizeArr.get((int) (sizeArr.size() / 2));
                } else {
                    optimalSize = sizeArr.get(0);
                }
            } else {
                Camera.Size some = sizeArr.get(0);
                if (some.width >= pw && some.height >= ph) {
                    optimalSize = sizeArr.get(sizeArr.size() - 1);
                } else {
                    optimalSize = sizeArr.get(0);
                }
            }

            Logger.e("getOptimalPicSize result call ratio " + optimalSize.width + "x" + optimalSize.height + " : " + (double) optimalSize.width / optimalSize.height + " " + sizeArr.size() + " " + AppSettings.qualityLevel);
        }

        Camera.Size previewOptimalSize = optimalSize;

        // Width is compared with ph and height with pw, treating the camera size as landscape. If
        // the choice falls short and the level is not NORMAL, the last in-tolerance size listed
        // before it in the full list replaces it, ignoring maxSize; if there is none, the choice
        // stays. In the example 1600x1200 passes, as 1600 is at least 1439 and 1200 at least 1080.
        if (optimalSize != null && (optimalSize.width < ph || optimalSize.height < pw)
                && AppSettings.qualityLevel != AppSettings.Quality.NORMAL) {
            optimalSize = null;

            // last matching size listed before the chosen one
            for (int i = 0; i < sizes.size(); i++) {
                Camera.Size cursize = sizes.get(i);
                double ratio;
                ratio = (double) cursize.width / cursize.height;

                if (cursize.width == previewOptimalSize.width && cursize.height == previewOptimalSize.height) {
                    break;
                } else {
                    if (Math.abs(ratio - expectedRatio) < ASPECT_TOLERANCE) {
                        optimalSize = cursize;
                    }
                }
            }

            if (optimalSize != null) {
                Logger.e("getOptimalPicSize is low display size - new Size " + optimalSize.width + " " + optimalSize.height);
            } else {
                optimalSize = previewOptimalSize;
            }
        }

        // When nothing matched the ratio, the size whose height differs least from targetHeight
        // wins, the first one on ties.
        if (optimalSize == null) {
            Logger.e("No preview size match the aspect ratio");
            double minDiff = Double.MAX_VALUE;

            for (Camera.Size cursize : sizes) {
                if (Math.abs(cursize.height - targetHeight) < minDiff) {
                    minDiff = Math.abs(cursize.height - targetHeight);
                    optimalSize = cursize;
                }
            }
        }

        return optimalSize;
    }

    /**
     * Sizes the preview, guide and rec views for the current ratio. The surface height is the
     * screen width times the ratio, made even by adding one: a 1080-wide screen in 4:3 gives 1439,
     * which becomes 1440, while full gives 1920 and 1:1 gives 1080. In full mode the views take
     * the whole screen height instead.
     */
    private void adjustSurfaceLayout() {
        surfaceWidth = AppSettings.screenSize.x;
        surfaceHeight = (int) (AppSettings.screenSize.x * (pictureRatio == PictureRatio.PIC_FULL ? 1.77777777777778 : (pictureRatio == PictureRatio.PIC_4X3) ? 1.33333333333333 : 1.0));
        Logger.e("adjustSurfaceLayoutSize " + surfaceWidth + " / " + surfaceHeight);

        if (surfaceHeight % 2 == 1) {
            surfaceHeight = surfaceHeight + 1;
        }

        if (previewView != null) {
            previewView.setFinalWidth(surfaceWidth);
            previewView.setFinalHeight(surfaceHeight);
        }

        try {
            if (previewView != null) {
                int margin = 0;
                if (pictureRatio == PictureRatio.PIC_1X1) { // add y margin, b/c of 1:1 mode
                    margin = (int) AppSettings.squareOffset;
                }

                // The three views get the same width, height, top anchor and margin, so the guide
                // and rec overlay line up with the preview; 1:1 adds squareOffset as the top
                // margin of all three.
                ConstraintSet set = new ConstraintSet();
                set.clone(container);

                set.constrainWidth(previewView.getId(), AppSettings.screenSize.x);
                set.constrainWidth(guideView.getId(), AppSettings.screenSize.x);
                set.constrainWidth(recView.getId(), AppSettings.screenSize.x);

                set.constrainHeight(previewView.getId(), (pictureRatio == PictureRatio.PIC_FULL) ? AppSettings.screenSize.y : surfaceHeight);
                set.constrainHeight(guideView.getId(), (pictureRatio == PictureRatio.PIC_FULL) ? AppSettings.screenSize.y : surfaceHeight);
                set.constrainHeight(recView.getId(), (pictureRatio == PictureRatio.PIC_FULL) ? AppSettings.screenSize.y : surfaceHeight);

                set.connect(previewView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                set.connect(guideView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                set.connect(recView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);

                set.setMargin(previewView.getId(), ConstraintSet.TOP, margin);
                set.setMargin(guideView.getId(), ConstraintSet.TOP, margin);
                set.setMargin(recView.getId(), ConstraintSet.TOP, margin);

                set.applyTo(container);

                // Full mode scales the preview by the aspect value from FileNames, never below 1;
                // the other ratios use scale 1, with a maximum screen ratio of 0 for 1:1 and 1 for
                // 4:3.
                if (pictureRatio == PictureRatio.PIC_FULL) {
                    float screenRatio = FileNames.getPictureAspectRatio(pictureRatio);
                    float previewScaleRatio = screenRatio;
                    if (previewScaleRatio < 1.0f) {
                        previewScaleRatio = 1.0f;
                    }

                    previewView.setPreviewScaleRatio(previewScaleRatio);
                    previewView.setMaxScreenSizeRatio(screenRatio);
                } else {
                    previewView.setPreviewScaleRatio(1.0f);
                    previewView.setMaxScreenSizeRatio((pictureRatio == PictureRatio.PIC_1X1) ? 0.0f : 1.0f);
                }
            }
        } catch (Exception e) {
            Logger.e("adjust layout e : " + e.toString());
        }
    }

    /**
     * Turns a point in view pixels into a single focus and metering area of weight 1000 in the
     * camera's -1000..1000 space. A negative x or y clears the areas by passing null; with isFlip
     * the view axes are swapped before mapping.
     */
    private void setAutoFocusArea(Camera camera, int x, int y, int area, boolean isFlip, Point viewSize) {
        List<Camera.Area> focusList = null;

        if (x >= 0 && y >= 0) {
            int touchXv = 0;
            int touchYv = 0;
            int centerXv = 0;
            int centerYv = 0;

            if (isFlip == false) {
                centerYv = (viewSize.y / 2);
                centerXv = (viewSize.x / 2);
                touchXv = x;
                touchYv = y;
            } else {
                centerYv = (viewSize.x / 2);
                centerXv = (viewSize.y / 2);
                touchXv = y;
                touchYv = (viewSize.x - x);
            }

            Logger.e("setAutoFocusArea " + x + " " + y + " " + viewSize.x + " " + viewSize.y + " " + centerYv + " " + centerXv);

            // map the touch point to the camera's -1000..1000 area space
            float newX = ((int) (((float) 1000.0f / (float) (centerXv) * (float) (touchXv - centerXv)))) - area;
            int newY = ((int) (((float) 1000.0f / (float) (centerYv) * (float) (touchYv - centerYv)))) - area;
            float endX = newX + area;
            int endY = newY + area;

            Logger.e("setAutoFocusArea22 " + newX + " " + endX + " " + newY + " " + endY);

            if (newX < -1000.0f) {
                newX = -1000.0f;
            }
            if (newY < -1000) {
                newY = -1000;
            }
            if (endX > 1000.0f) {
                endX = 1000.0f;
            }
            if (endY > 1000) {
                endY = 1000;
            }

            // The Rect is (newY, -endX, endY, -newX), so the camera's horizontal axis comes from
            // the view's vertical one and its vertical axis from the negated horizontal one. For a
            // 1080x1440 view, touch (810, 360) and area 100: newX = 500 - 100 = 400, endX = 500,
            // newY = -500 - 100 = -600, endY = -500, giving Rect(-600, -500, -500, -400). newX and
            // newY are clamped at -1000, endX and endY at 1000.
            Rect focusArea = new Rect(newY, (int) -endX, endY, (int) -newX);
            focusList = new ArrayList<Camera.Area>();
            focusList.add(new Camera.Area(focusArea, 1000));

            // Errors while applying a touch area are swallowed; the null-area call in the else
            // branch is not wrapped.
            try {
                applyFocusAreas(camera, focusList);
            } catch (Exception e) {
            }
        } else {
            applyFocusAreas(camera, focusList);
        }
    }

    /**
     * Sets the same list as focus and metering areas where each is supported, then picks
     * continuous-video focus when getFocusMode asks for it and the camera supports it, otherwise
     * auto if supported; a failed setParameters is ignored.
     */
    private void applyFocusAreas(Camera camera, List<Camera.Area> focusAreas) {
        Camera.Parameters parameters = camera.getParameters();
        int maxFocusCount = parameters.getMaxNumFocusAreas();
        int maxMeteringCount = parameters.getMaxNumMeteringAreas();

        if (maxFocusCount > 0) {
            parameters.setFocusAreas(focusAreas);
        }
        if (maxMeteringCount > 0) {
            parameters.setMeteringAreas(focusAreas);
        }

        if (getFocusMode() != null && getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            Logger.d("Robin", "setFocusMode : continuous-video");
        } else if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            Logger.d("Robin", "setFocusMode : auto");
        }

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
        }
    }

    /**
     * A failed focus shows the no-focus-support toast only on a non-front camera that lacks
     * continuous-picture focus; notifyReady runs whatever the outcome.
     */
    private void onFocusResult(boolean success, Camera camera) {
        try {
            if (!success && camera != null && camera.getParameters() != null
                    && !camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                    && cameraController != null && !cameraController.getCameraHelper().isFrontFacing()) {
                EventBus.getInstance().post(new CameraEvents.ToastEvent(getString(R.string.camera_no_support_focus), true));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyReady();
    }

    /**
     * Tells the callback that focus finished only while AppSettings.isTouchBlocked is set.
     */
    private void notifyReady() {
        if (AppSettings.isTouchBlocked) {
            if (callback != null) {
                callback.onFocusCompleted();
            }
        }
    }

    /**
     * Removing before sending keeps at most one pending 5861 reset, so the latest delay wins: a
     * 5000 ms reset sent after a 100 ms one replaces it.
     */
    private void scheduleAutoFocus(int afTime) {
        if (uiHandler == null) {
            return;
        }
        uiHandler.removeMessages(5861);
        uiHandler.sendEmptyMessageDelayed(5861, afTime);
    }

    /**
     * Arms the focus timeout and replaces any earlier one; the point rides along in arg1 and arg2,
     * and autoFocusCallback removes the message when focus finishes in time.
     */
    private void scheduleFocusMessage(int x, int y, int forceFocusTime) {
        if (uiHandler == null) {
            return;
        }
        uiHandler.removeMessages(5862);
        Message msg = new Message();
        msg.what = 5862;
        msg.arg1 = x;
        msg.arg2 = y;
        uiHandler.sendMessageDelayed(msg, forceFocusTime);
    }

    /**
     * Updates pictureRatio at once and covers the preview with the overlay, then posts the
     * relayout and restart to the overlay view's queue on the UI thread; the overlay stays until
     * the next frame-available message fades it.
     */
    private void changePictureRatio(PictureRatio newPictureRatio) {
        if (previewView == null) {
            return;
        }

        PictureRatio oldPictureRatio = pictureRatio;
        pictureRatio = newPictureRatio;

        fadeOverlay(true);

        overlayView.post(() -> onRatioChanged(oldPictureRatio, newPictureRatio));
    }

    /**
     * Stops the preview and reconfigures the camera only when full mode is involved on either
     * side, since 4:3 and 1:1 use the same 4:3 preview and picture sizes; then it restarts the
     * preview and updates the guide's 16:9 mode. On an exception the preview can be left stopped.
     */
    private void onRatioChanged(PictureRatio oldPictureRatio, PictureRatio newPictureRatio) {
        try {
            adjustSurfaceLayout();

            if (pictureRatio == PictureRatio.PIC_FULL) {
                previewView.setMaxScreenSizeRatio(FileNames.getPictureAspectRatio(pictureRatio));
            } else if (pictureRatio == PictureRatio.PIC_1X1) {
                previewView.setMaxScreenSizeRatio(0.0f);
            } else {
                previewView.setMaxScreenSizeRatio(1.0f);
            }

            cameraController.stopPreview();

            if (oldPictureRatio == PictureRatio.PIC_FULL || pictureRatio == PictureRatio.PIC_FULL) {
                prepareCamera();
            }

            startPreview();

            previewView.invalidate();

            if (guideView != null) {
                guideView.setIs16x9(newPictureRatio == PictureRatio.PIC_FULL);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adopts the new ratio only while pendingRatio is null, then posts applyCameraRatio with the
     * ratio held before the change so it can tell whether full mode is entered or left.
     */
    private void requestCameraRatio(PictureRatio newPictureRatio, int cameraIndex) {
        if (previewView == null) {
            return;
        }

        PictureRatio oldPictureRatio = pictureRatio;

        if (pendingRatio == null) {
            pictureRatio = newPictureRatio;
        }

        overlayView.post(() -> applyCameraRatio(oldPictureRatio, cameraIndex));
    }

    /**
     * Like onRatioChanged but without stopping the preview itself: after layout and any
     * reconfiguration it asks the controller to switch to cameraIndex, then reapplies the beauty
     * level according to whether the helper reports a front camera.
     */
    private void applyCameraRatio(PictureRatio oldPictureRatio, int cameraIndex) {
        try {
            adjustSurfaceLayout();

            if (pictureRatio == PictureRatio.PIC_FULL) {
                previewView.setMaxScreenSizeRatio(FileNames.getPictureAspectRatio(pictureRatio));
            } else if (pictureRatio == PictureRatio.PIC_1X1) {
                previewView.setMaxScreenSizeRatio(0.0f);
            } else {
                previewView.setMaxScreenSizeRatio(1.0f);
            }

            if (oldPictureRatio == PictureRatio.PIC_FULL || pictureRatio == PictureRatio.PIC_FULL) {
                prepareCamera();
            }

            cameraController.changeCameraRatio(cameraIndex, null);

            previewView.invalidate();
            applyBeauty();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Continuous-video only while a video-mode recording runs; anything else, including video mode
     * before recording, gets continuous-picture.
     */
    private String getFocusMode() {
        if (captureMode.isVideo() && isBusy()) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        }
    }

    /**
     * Returns true only when the mode is in the helper's supported list and setting it did not
     * throw, so callers can fall back to another mode.
     */
    private boolean setFocusModeIfSupported(String mode) {
        Logger.d("Robin", "SET FOCUS MODE : " + mode);

        boolean isSupport = false;
        if (cameraController != null && cameraController.getCameraHelper() != null) {
            try {
                List<String> modes = cameraController.getCameraHelper().getSupportedFocusModes();
                if (modes != null && modes.contains(mode)) {
                    cameraController.getCameraHelper().setFocusMode(mode);
                    isSupport = true;
                }
            } catch (Exception e) {
                Logger.d("Robin", "Can't set focus mode : " + mode + " cause by " + e.toString());
            }
        }

        return isSupport;
    }

    /**
     * True only in video mode with the preview recording; pauseCamera uses it to decide whether to
     * save, and startCapture and stopCapture ignore calls when it is false.
     */
    @Override
    public boolean isBusy() {
        if (captureMode.isVideo() && previewView != null && previewView.isRecording()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Calls the recorder's finish on the preview; resumeCapture and message 6050 use it.
     */
    private void startVideo() {
        VideoRecorder.getInstance().finish(previewView);
    }

    /**
     * Posts the recorder's stop to the UI thread through the activity, so the fragment must still
     * be attached when this is called.
     */
    private void stopVideo() {
        Runnable stopVideoRunnable = new Runnable() {
            @Override
            public void run() {
                VideoRecorder.getInstance().stop(previewView);
            }
        };

        getActivity().runOnUiThread(stopVideoRunnable);
    }

    /**
     * Logs the message and clears cameraReady; used when switching camera or ratio throws.
     */
    private void setFocusFailed(String msg) {
        Logger.e("Camera Failed : " + msg);
        cameraReady = false;
    }

    /**
     * True when the device allows full ratio and some size is at least 16:9 wide, such as
     * 2340x1080 (about 2.17); 1440x1080 (about 1.33) does not count, and a null list gives false.
     */
    private boolean hasWideSize(List<Camera.Size> sizes) {
        if (FileNames.isFullRatioSupported(getContext()) == false) {
            return false;
        }

        if (sizes != null) {
            for (Camera.Size size : sizes) {
                float ratio = ((float) size.width) / ((float) size.height);

                if (ratio >= (16.0f / 9.0f)) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    /**
     * Showing is immediate at full opacity; hiding animates from the current alpha to 0 over 500
     * ms, so a hide that starts partway continues from there.
     */
    private void fadeOverlay(boolean visible) {
        if (visible) {
            overlayView.setAlpha(1.0f);
        } else {
            ValueAnimator fadeAnim = ValueAnimator.ofFloat(overlayView.getAlpha(), 0.0f);
            fadeAnim.addUpdateListener(animation -> onOverlayAnimate(animation));
            fadeAnim.setDuration(500);
            fadeAnim.start();
        }
    }

    private void onOverlayAnimate(ValueAnimator animation) {
        float val = (float) animation.getAnimatedValue();
        overlayView.setAlpha(val);
    }

    private void updateDetection(double fps) {
        updateDetection(fps, true);
    }

    /**
     * A positive rate turns detection on: the first time, it sets FeaturePointConfig.pointCount to
     * 90% of half the point capacity (capacity 200 gives 90); it attaches the frame callback when
     * previewing and derives an even detectThreshold through FileNames.clamp with bounds 0 and
     * pointCount, so 45 becomes 44. Zero or less detaches the callback, clears the points and
     * blanks the filter when previewing, and sets the threshold to 0. The filter's enabled state
     * follows, and targetFps keeps the rate unless updateTargetFps is false.
     */
    private void updateDetection(double fps, boolean updateTargetFps) {
        if (fps > 0) {
            frameCallbackEnabled = true;
            if (!sizeInitialized) {
                FeaturePointConfig.pointCount = (int) ((DetectionState.getPointCapacity() / 2.f) * 0.9f);

                sizeInitialized = true;
            }

            if (cameraController != null && cameraController.isPreviewing()) {
                previewView.setPreviewCallback(previewCallback);
            }
            detectThreshold = (int) FileNames.clamp((int) fps, 0.0f, FeaturePointConfig.pointCount);
            if (detectThreshold % 2 == 1) {
                detectThreshold -= 1;
            }
        } else {
            frameCallbackEnabled = false;
            if (cameraController != null && cameraController.isPreviewing()) {
                previewView.setPreviewCallback(null);
                focusPoints.clear();
                if (cykikFilter != null) {
                    cykikFilter.setCykikParameters(0.0f, focusPoints);
                }
            }
            detectThreshold = 0;
        }
        if (cykikFilter != null) {
            cykikFilter.setCykikEnabled(frameCallbackEnabled);
        }

        if (updateTargetFps) {
            targetFps = (int) fps;
        }
    }

    /**
     * Toggles pause on an active recording and tells the callback only when the preview reports
     * paused afterwards.
     */
    @Override
    public void startCapture() {
        if (!isBusy()) {
            return;
        }
        previewView.togglePause();

        if (previewView.isPaused()) {
            if (callback != null) {
                callback.onRecordingPaused();
            }
        }
    }

    /**
     * Resumes a paused recording and leaves a running one alone; the callback hears of it only if
     * the toggle left the preview unpaused.
     */
    @Override
    public void stopCapture() {
        if (!isBusy()) {
            return;
        }

        if (previewView.isPaused()) {
            previewView.togglePause();
            if (previewView.isPaused() == false) {
                if (callback != null) {
                    callback.onRecordingResumed();
                }
            }
        }
    }

    /**
     * Ignored while a stop is already pending. It clears isSavingVideo, marks the stop as pending
     * until message 5883 arrives, asks the recorder to finish through startVideo and tells the
     * callback the video was recorded.
     */
    @Override
    public void resumeCapture() {
        if (isStoppingVideo) {
            return;
        }
        isSavingVideo = false;
        isStoppingVideo = true;

        startVideo();

        if (callback != null) {
            callback.onVideoRecorded();
        }
    }

    /**
     * Stops and saves an active recording once: isSavingVideo blocks repeats until UpdateSizeEvent
     * or resumeCapture clears it, and nothing happens unless the controller is previewing. The
     * stop is posted to the UI thread, and the sticker removal below runs right after posting.
     */
    @Override
    public void releaseCamera() {
        Logger.e("Taylor saveVideo : " + cameraController.isPreviewing() + " / " + callback + " / " + isSavingVideo + " / " + previewView.isRecording());

        if (isSavingVideo) {
            return;
        }

        if (cameraController == null || !cameraController.isPreviewing()) {
            return;
        }

        if (previewView != null && previewView.isRecording()) {
            isSavingVideo = true;
            stopVideo();

            // video 저장 전 sticker 삭제
            if (previewView.getShader() != null && previewView.getShader() instanceof ShaderFilter) {
                ShaderFilter filter = previewView.getShader();
                // The sticker is removed only when the chain has more than one filter and the last
                // is a BlendFilter tagged "sticker"; the preview then gets a copy of the shortened
                // chain.
                if (filter.size() > 1) {
                    FilterBase last = filter.get(filter.size() - 1);
                    if (last != null && last instanceof BlendFilter) {
                        if (((BlendFilter) last).getTag().equals("sticker")) {
                            Logger.e("remove sticker shader!!!! " + filter.size());
                            filter.remove(last);
                            Logger.e("remove sticker shader after !!!! " + filter.size());

                            previewView.setShader(filter.copy());
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps only the latest request: a second call before the next frame replaces the earlier
     * bitmap and orientation.
     */
    private void storePendingPicture(Bitmap bm, int orientation) {
        hasPendingPicture = true;
        pendingBitmap = bm;
        pendingOrientation = orientation;
    }

    /**
     * Acts on the focus key only. While the camera is not previewing it returns true without
     * focusing, and while a focus runs it does nothing. Otherwise it drops any pending timeout and
     * reposts focusRunnable 250 ms ahead, so quick repeated presses produce one focus.
     */
    private boolean onKeyFocus(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_FOCUS) {
            if (cameraController != null && !cameraController.isPreviewing()) {
                return true;
            }
            if (isFocusing) {
                return false;
            }
            if (uiHandler != null) {
                uiHandler.removeMessages(5862);
            }
            uiHandler.removeCallbacks(focusRunnable);
            uiHandler.postDelayed(focusRunnable, 250);
        }

        return false;
    }

    /**
     * Starts a touch focus at (x, y) in preview pixels, or at the preview center when either is
     * negative, using a 100-unit area before autoFocus. isFocusing blocks new touches until
     * autoFocusCallback or the 2000 ms timeout clears it.
     */
    private void focusAt(float x, float y) {
        if (cameraController == null) {
            return;
        }

        if (previewView == null) {
            return;
        }
        if (isFocusing == true) {
            return;
        }

        if (cameraController.getCameraHelper() == null) {
            return;
        }
        Camera camera = cameraController.getCameraHelper().getCamera();

        if (camera == null) {
            return;
        }

        isFocusing = true;
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
        }

        float focusX = (int) previewView.getWidth() / 2;
        float focusY = (int) previewView.getHeight() / 2;

        if (x >= 0 && y >= 0) {
            focusX = x;
            focusY = y;
        }

        try {
            camera.cancelAutoFocus();
            setAutoFocusArea(camera, (int) focusX, (int) focusY, 100, false, new Point(previewView.getWidth(), previewView.getHeight()));

            camera.autoFocus(autoFocusCallback);

            scheduleFocusMessage((int) x, (int) y, 2000);
        } catch (Exception e) {
            try {
                camera.cancelAutoFocus();
            } catch (RuntimeException le) {
            }
        }

    }

    /**
     * Removes the timeout and clears isFocusing, then schedules the return to continuous focus.
     * After a success, an idle orientation watcher is started and its onOrientationChanged is
     * called at once; if the watcher is already running the reset comes in 5000 ms. A failure
     * queues the reset in 3000 ms.
     */
    protected Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (uiHandler != null) {
                uiHandler.removeMessages(5862);
            }
            isFocusing = false;

            if (success) {
                if (orientationWatcher != null && !orientationWatcher.isEnabled()) {
                    orientationWatcher.start();
                    orientationWatcher.onOrientationChanged();
                } else {
                    scheduleAutoFocus(5000);
                }
            } else {
                scheduleAutoFocus(3000);
            }

            onFocusResult(success, camera);
        }
    };

    /**
     * On ResumeEvent, registers the orientation watcher, turns on keep-screen through
     * turnOnKeepScreen and clears isFocusing, so a focus left unfinished no longer blocks focusAt.
     */
    public void resetState() {
        registerOrientation();

        turnOnKeepScreen();

        isFocusing = false;
    }

    /**
     * Grid index -1 hides the guide with 0 lines, 0 shows 1 and 1 shows 2 (the values passed to
     * setGuidelines); other indexes leave the guide unchanged.
     */
    private void setGuideline(int index) {
        switch (index) {
            case -1:
                if (guideView != null) {
                    guideView.setGuidelines(0);
                    guideView.setVisibility(View.GONE);
                }
                break;
            case 0:
                if (guideView != null) {
                    guideView.setGuidelines(1);
                    guideView.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (guideView != null) {
                    guideView.setGuidelines(2);
                    guideView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    // focuses on the center of the preview
    protected Runnable focusRunnable = new Runnable() {
        // Run by onKeyFocus after 250 ms; like focusAt it sets isFocusing, uses a 100-unit area
        // around the center and arms the 2000 ms timeout.
        @Override
        public void run() {
            Camera camera = cameraController.getCameraHelper().getCamera();
            if (camera == null) {
                return;
            }

            isFocusing = true;

            float centerX = previewView.getWidth() / 2;
            float centerY = previewView.getHeight() / 2;

            try {
                camera.cancelAutoFocus();
                int centerXv = (int) centerX;
                int centerYv = (int) centerY;
                setAutoFocusArea(camera, centerXv, centerYv, 100, false, new Point(previewView.getWidth(), previewView.getHeight()));

                camera.autoFocus(autoFocusCallback);

                scheduleFocusMessage(centerXv, centerYv, 2000);
            } catch (Exception e) {
                try {
                    camera.cancelAutoFocus();
                } catch (RuntimeException e1) {

                }
            }
        }
    };

}

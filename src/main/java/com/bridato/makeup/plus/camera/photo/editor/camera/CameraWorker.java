/*
 * Turns camera-screen actions into RxJava streams and carries a captured photo from raw JPEG bytes
 * to a saved file. The settings toggles (preview, flash, timer, brightness, grid, start screen)
 * compute the next value, store it in the given SharedPreferences when one is passed, and emit it;
 * none of the Observable-returning methods calls onComplete. The capture path decodes bytes into a
 * main bitmap and, when AppSettings.isSaveOrig is set, an independent mirror copy. It then crops,
 * rotates, filters and overlays them, and finally writes JPEGs through plain files, the storage
 * access framework or MediaStore. prepareCapture has to run first, because it copies
 * EngineSettings.orientation into AppSettings.captureOrientation, which combineBitmaps,
 * resizeForPreview and createCapturedImage read later. Several steps recycle the bitmaps they are
 * given and hand back new ones, so callers must treat their inputs as consumed.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.settings.EngineSettings;
import com.elvaren.android.engine.view.CameraController;
import com.elvaren.base.ui.TextDrawableFactory.TextDrawable;
import com.elvaren.base.util.AssetUtil;
import com.elvaren.base.util.MemoryUtil;
import com.elvaren.base.util.UiHandler;
import com.elvaren.base.util.log.Logger;
import com.joeware.android.jni.ImageNativeLibrary;
import com.bridato.makeup.plus.camera.photo.editor.model.RegionInfo;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.bridato.makeup.plus.camera.photo.editor.image.ImageSaver;
import com.bridato.makeup.plus.camera.photo.editor.ui.directory.SAFFileWriter;
import com.bridato.makeup.plus.camera.photo.editor.util.AppUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Apart from the controller, this class keeps no state of its own. Flash, orientation, mute,
 * save-original and collage data live in the static AppSettings and EngineSettings fields, so
 * every stream built here reads and writes the same shared values.
 */
public class CameraWorker {
    /**
     * Only cycleFlashMode, setFlashMode and prepareCapture check this for null. The other methods
     * that use it dereference it directly, so they need a non-null controller with a helper.
     */
    private CameraController cameraManager;

    public CameraWorker(CameraController cameraManager) {
        this.cameraManager = cameraManager;
    }

    /**
     * Packs the ratio and region pair into one event and delivers it on the main thread after a
     * hop through the computation scheduler. Nothing is computed, so the event holds exactly the
     * inputs.
     */
    public Observable<CameraEvents.RegionEvent> buildPhotoResult(final PictureRatio pictureRatio, final RegionInfo regionInfo) {
        return Observable.create(new ObservableOnSubscribe<CameraEvents.RegionEvent>() {
            @Override
            public void subscribe(ObservableEmitter<CameraEvents.RegionEvent> e) {
                CameraEvents.RegionEvent ratioRegion = new CameraEvents.RegionEvent(pictureRatio, regionInfo);
                e.onNext(ratioRegion);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * VIDEO mode is rejected with an error whose message is "arm" unless the device ABI string
     * contains "arm". Every other mode is emitted unchanged.
     */
    public Observable<CaptureMode> checkCaptureMode(final CaptureMode captureMode) {
        return Observable.create(new ObservableOnSubscribe<CaptureMode>() {
            @Override
            public void subscribe(ObservableEmitter<CaptureMode> e) {

                if (captureMode == CaptureMode.VIDEO) {
                    // If the ABI lookup below throws, appAbi keeps this initial value, which
                    // contains no "arm", so VIDEO ends in the error branch.
                    String appAbi = "";
                    try {
                        // Build.CPU_ABI is read only below API 21; newer releases take the first
                        // entry of SUPPORTED_ABIS, which Android lists in order of preference.
                        if (Build.VERSION.SDK_INT < 21) {
                            appAbi = Build.CPU_ABI;
                        } else {
                            appAbi = Build.SUPPORTED_ABIS[0];
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    if (!appAbi.contains("arm")) {
                        e.onError(new Throwable("arm"));
                        return;
                    }

                    e.onNext(captureMode);
                } else {
                    e.onNext(captureMode);
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Flips the flag, stores the new value under "isPreviewPicture2" when prefs are given, and
     * emits it. A null pref skips storage but still emits.
     */
    public Observable<Boolean> togglePreviewPicture(final boolean isPreviewPicture, final SharedPreferences pref) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {

                boolean newValue = !isPreviewPicture;
                if (pref != null) {
                    pref.edit().putBoolean("isPreviewPicture2", newValue).apply();
                }

                e.onNext(newValue);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Works out the next flash mode for the active camera, applies it, stores it and emits it.
     * With a null controller nothing is emitted at all, so the subscriber receives neither a value
     * nor an error.
     */
    public Observable<FlashMode> cycleFlashMode(final FlashMode flashMode, final SharedPreferences pref) {
        return Observable.create(new ObservableOnSubscribe<FlashMode>() {
            @Override
            public void subscribe(ObservableEmitter<FlashMode> e) {

                if (cameraManager != null) {
                    FlashMode newMode = flashMode;

                    // Front camera toggles between OFF and TORCH only, so AUTO or any other mode
                    // stays as it is. The back camera cycles OFF to AUTO to TORCH to OFF, again
                    // leaving unlisted modes unchanged.
                    if (cameraManager.getCameraHelper().getCameraFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        if (newMode == FlashMode.OFF) {
                            newMode = FlashMode.TORCH;
                        } else if (newMode == FlashMode.TORCH) {
                            newMode = FlashMode.OFF;
                        }
                    } else {
                        if (newMode == FlashMode.OFF) {
                            newMode = FlashMode.AUTO;
                        } else if (newMode == FlashMode.AUTO) {
                            newMode = FlashMode.TORCH;
                        } else if (newMode == FlashMode.TORCH) {
                            newMode = FlashMode.OFF;
                        }
                    }

                    // The mode is stored per camera facing, under "flash_" plus the facing
                    // constant. This happens only while "flash_save" is true or absent, because
                    // absent defaults to true.
                    if (pref != null) {
                        if (pref.getBoolean("flash_save", true)) {
                            pref.edit().putInt("flash_" + cameraManager.getCameraHelper().getCameraFacing(), newMode.ordinal()).apply();
                        }
                    }

                    // The boolean from setFlashMode is not checked, so a mode the camera does not
                    // list is still stored and emitted even though the camera was not changed.
                    setFlashMode(newMode);
                    // the next tap cycles on from this mode, even before the main thread hears of it
                    AppSettings.flashMode = newMode;

                    e.onNext(newMode);
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Applies the mode only when the helper lists its string value among the supported flash
     * modes. Returns false for a null controller, a null helper, a null list or an unsupported
     * mode, and true only after the helper has been told the new mode.
     */
    public boolean setFlashMode(final FlashMode flashMode) {
        boolean ret = false;
        if (cameraManager != null) {
            if (cameraManager.getCameraHelper() != null) {
                if (cameraManager.getCameraHelper().getSupportedFlashModes() != null) {
                    if (cameraManager.getCameraHelper().getSupportedFlashModes().contains(flashMode.getValue())) {
                        cameraManager.getCameraHelper().setFlashMode(flashMode.getValue());
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Steps the self-timer seconds through 0, 3, 5, 10, 15 and back to 0. In video mode 15 is
     * skipped, so 10 goes straight to 0. Values outside this set are emitted unchanged (7 stays
     * 7), and the result is saved under "timer".
     */
    public Observable<Integer> cycleTimer(final int timer, final boolean isVideoMode, final SharedPreferences pref) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {

                int newTimerValue = 0;

                switch (timer) {
                    case 0:
                        newTimerValue = 3;
                        break;
                    case 3:
                        newTimerValue = 5;
                        break;
                    case 5:
                        newTimerValue = 10;
                        break;
                    case 10:
                        newTimerValue = isVideoMode ? 0 : 15;
                        break;
                    case 15:
                        newTimerValue = 0;
                        break;
                    default:
                        newTimerValue = timer;
                        break;
                }
                if (pref != null) {
                    pref.edit().putInt("timer", newTimerValue).apply();
                }

                e.onNext(newTimerValue);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Flips the brightness flag, saves it under "isBrightnessVisible" when prefs are given, and
     * emits the new value either way.
     */
    public Observable<Boolean> toggleBrightnessVisible(final boolean isBrightnessVisible, final SharedPreferences pref) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {

                boolean newValue = !isBrightnessVisible;
                if (pref != null) {
                    pref.edit().putBoolean("isBrightnessVisible", newValue).apply();
                }

                e.onNext(newValue);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Cycles the grid through -1, 0, 1 and back to -1. Any other value is kept and re-saved under
     * "mGridType" unchanged.
     */
    public Observable<Integer> cycleGridType(final int gridType, final SharedPreferences pref) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {

                int newGridType = gridType;

                switch (gridType) {
                    case -1:
                        newGridType = 0;
                        break;
                    case 0:
                        newGridType = 1;
                        break;
                    case 1:
                        newGridType = -1;
                        break;
                }

                if (pref != null) {
                    pref.edit().putInt("mGridType", newGridType).apply();
                }

                e.onNext(newGridType);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Checks that the controller, the helper and the camera all exist, and reports the first
     * missing one as an error. With all of them present it emits the flag only when timer is 0, so
     * a non-zero timer produces no emission at all.
     */
    public Observable<Boolean> prepareCapture(final Context context, final CaptureMode captureMode, final int timer) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {

                boolean isHighPixel = false;

                if (cameraManager != null && cameraManager.getCameraHelper() != null && cameraManager.getCameraHelper().getCamera() != null) {

                    // resetState runs for photo captures only; video captures skip it.
                    if (!captureMode.isVideo()) {
                        resetState();
                    }

                    if (timer == 0) {
                        // The flag is true while video is recording, when the frame is landscape
                        // (width greater than height), or when quality is NORMAL.
                        if (AppSettings.isRecordingVideo || (AppSettings.frameWidth > AppSettings.frameHeight) || AppSettings.qualityLevel == AppSettings.Quality.NORMAL) {
                            isHighPixel = true;
                        }

                        try {
                            // The front camera on a device accepted by AppUtil.isSolPrimeDevice
                            // also sets the flag. An exception from that check leaves the flag as
                            // it was.
                            if (cameraManager.getCameraHelper().isFrontCamera() && AppUtil.isSolPrimeDevice()) {
                                isHighPixel = true;
                            }
                        } catch (Exception e2) {
                            //  ignored
                        }

                        // Snapshot of the engine orientation at shutter time. Later steps read
                        // AppSettings.captureOrientation rather than the live value, so the image
                        // is turned for the angle held when the shot was taken.
                        AppSettings.captureOrientation = EngineSettings.orientation;
                        e.onNext(isHighPixel);
                    }
                } else {
                    if (cameraManager != null) {
                        if (cameraManager.getCameraHelper() != null) {
                            e.onError(new Exception("camera is null"));
                        } else {
                            e.onError(new Exception("camera helper is null"));
                        }
                    } else {
                        e.onError(new Exception("cameraManager is null"));
                    }
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Asks the controller for a mute-mode capture, passing isSaveOrig, the theme and the facing.
     * The last flag is AppSettings.isMuteCapture for the front camera and false otherwise,
     * including when the facing check throws. No scheduler is attached, so the call runs on the
     * subscribing thread.
     */
    public Observable<CapturedImage> muteCapture(final CameraController.ShutterMode shutterMode, final int theme) {
        return Observable.create(new ObservableOnSubscribe<CapturedImage>() {
            @Override
            public void subscribe(ObservableEmitter<CapturedImage> e) {
                boolean ret = false;
                try {
                    if (cameraManager.getCameraHelper().isFrontCamera()) {
                        ret = AppSettings.isMuteCapture;
                    }
                } catch (Exception ignored) {
                    //  ignored
                }
                cameraManager.captureMuteMode(shutterMode, AppSettings.isSaveOrig, theme, cameraManager.getCameraHelper().isFrontCamera(), ret);
            }
        });
    }

    /**
     * Hands the shutter mode and callback straight to the controller; nothing is emitted from
     * here.
     */
    private void capture(final CameraController.ShutterMode shutterMode, final Camera.PictureCallback callback, io.reactivex.ObservableEmitter e) throws Exception {
        cameraManager.capture(shutterMode, callback);
    }

    /**
     * Wraps capture in an Observable. The emitter is passed to capture but not used there.
     */
    public io.reactivex.Observable captureSingle(final CameraController.ShutterMode shutterMode, final Camera.PictureCallback callback) {
        // No scheduler is set, so the controller's capture call runs on whichever thread
        // subscribes.
        return io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Object>) e -> {
            capture(shutterMode, callback, e);
        });
    }

    /**
     * Decodes JPEG bytes into a mutable main bitmap, optionally duplicates it as the mirror,
     * checks memory, and hands everything to applyRatioCrop. The third bitmap argument goes into
     * CapturedImage untouched. No scheduler is attached, and the log lines record whether decoding
     * runs on the main thread.
     */
    public Observable<CapturedImage> decodeCapture(final byte[] data, final PictureRatio pictureRatio, final Bitmap bitmap) {
        return Observable.create(new ObservableOnSubscribe<CapturedImage>() {
            @Override
            public void subscribe(ObservableEmitter<CapturedImage> e) {
                Bitmap bitmap1;

                Logger.d("pavo \uC720\uC74C create " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

                CapturedImage result = null;
                // Missing or empty data stops here without any decoding.
                if (data == null || data.length == 0) {
                    e.onNext(null);
                    return;
                }

                Logger.d("pavo \uC720\uC74C change bytes -> bitmap " + (Looper.getMainLooper().getThread() == Thread.currentThread()));

                try {
                    ByteArrayInputStream inStream = new ByteArrayInputStream(data);
                    BitmapFactory.Options opts = new BitmapFactory.Options();

                    // inMutable allows later steps to draw onto the decoded bitmap with a Canvas,
                    // which only accepts mutable bitmaps.
                    opts.inMutable = true;
                    bitmap1 = BitmapFactory.decodeStream(inStream, null, opts);
                    Bitmap mirrorBitmap = null;

                    // The mirror is a separate ARGB_8888 copy made before any crop. It exists only
                    // while saving originals is enabled, and otherwise stays null through the rest
                    // of the pipeline.
                    if (AppSettings.isSaveOrig) {
                        mirrorBitmap = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    int width = bitmap1.getWidth();
                    int height = bitmap1.getHeight();

                    // Four bytes per pixel matches ARGB_8888, so a 4000x3000 frame is checked as
                    // 48,000,000 bytes.
                    AppUtil.checkBitmapFitsInMemory(width, height, 4);

                    // When the main bitmap is missing, isBitmapValid frees the mirror, and the
                    // thrown exception sends the failure to onError through the catch block.
                    if (!isBitmapValid(mirrorBitmap, bitmap1)) {
                        new Throwable("checkPreConditionBitmap false");
                        throw new NullPointerException();
                    }

                    CapturedImage capturedImage = new CapturedImage(mirrorBitmap, bitmap1, bitmap);

                    // A fresh decode starts uncropped; resizeForPreview and createCapturedImage
                    // choose their branches from this flag.
                    capturedImage.cropped = false;

                    result = CameraWorker.this.applyRatioCrop(pictureRatio, capturedImage, bitmap);
                } catch (Exception e2) {
                    e.onError(e2);
                }

                e.onNext(result);
            }
        });
    }

    /**
     * Returns false only when the main bitmap is null, recycling a live mirror first so it does
     * not outlive the failed capture.
     */
    public boolean isBitmapValid(Bitmap mirrorBitmap, Bitmap bitmap) {
        if (bitmap == null) {
            if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
                mirrorBitmap.recycle();
            }
            return false;
        }
        return true;
    }

    /**
     * Shrinks both bitmaps through checkAndResize, then for PIC_1X1 cuts a centred square whose
     * side is the shorter edge; other ratios only get the resize. If the main bitmap is unusable
     * after resizing, the input object is returned as it came. Example: 4000x3000 gives
     * croppedXPos 500 and a source rectangle from 500 to 3500 across, drawn into a 3000x3000
     * bitmap.
     */
    public CapturedImage applyRatioCrop(PictureRatio pictureRatio, CapturedImage capturedImage, Bitmap bitmap) {
        Bitmap overlayMirror = checkAndResize(capturedImage.mirrorBitmap);
        Bitmap overlayBitmap = checkAndResize(capturedImage.mainBitmap);
        if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            return capturedImage;
        }

        if (pictureRatio == PictureRatio.PIC_1X1) {
            if (overlayBitmap.getWidth() > overlayBitmap.getHeight()) {
                // Landscape input has equal strips trimmed from left and right. The offset is
                // measured on the main bitmap and reused for the mirror, so both are expected to
                // have the same size, as they do when both come from the same decode.
                int croppedXPos = (int) ((float) (overlayBitmap.getWidth() - overlayBitmap.getHeight()) / 2);
                if (!(overlayMirror == null || overlayMirror.isRecycled())) {
                    Bitmap mirroredBitmap = Bitmap.createBitmap(overlayMirror.getHeight(), overlayMirror.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mirroredBitmap);

                    canvas.drawBitmap(overlayMirror,
                            new Rect(croppedXPos, 0, overlayMirror.getWidth() - croppedXPos,
                                    overlayMirror.getHeight()),
                            new Rect(0, 0, mirroredBitmap.getWidth(), mirroredBitmap.getHeight()),
                            null);
                    // The uncropped mirror is recycled as soon as its square copy exists, and the
                    // variable then points at the copy.
                    overlayMirror.recycle();
                    overlayMirror = mirroredBitmap;
                }
                Bitmap overlayResult = Bitmap.createBitmap(overlayBitmap.getHeight(), overlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(overlayResult);

                canvas.drawBitmap(overlayBitmap,
                        new Rect(croppedXPos, 0, overlayBitmap.getWidth() - croppedXPos,
                                overlayBitmap.getHeight()),
                        new Rect(0, 0, overlayResult.getWidth(), overlayResult.getHeight()),
                        null);
                overlayBitmap.recycle();
                overlayBitmap = overlayResult;
            } else {
                // Portrait or square input is trimmed top and bottom instead. For a square the
                // offset is 0, and the copy has the same size as the source.
                int croppedYPos = (int) ((float) (overlayBitmap.getHeight() - overlayBitmap.getWidth()) / 2);
                if (!(overlayMirror == null || overlayMirror.isRecycled())) {
                    Bitmap mirroredBitmap = Bitmap.createBitmap(overlayMirror.getWidth(), overlayMirror.getWidth(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mirroredBitmap);

                    canvas.drawBitmap(overlayMirror,
                            new Rect(0, croppedYPos, overlayMirror.getWidth(),
                                    overlayMirror.getHeight() - croppedYPos),
                            new Rect(0, 0, mirroredBitmap.getWidth(), mirroredBitmap.getHeight()),
                            null);
                    overlayMirror.recycle();
                    overlayMirror = mirroredBitmap;
                }
                Bitmap overlayResult = Bitmap.createBitmap(overlayBitmap.getWidth(), overlayBitmap.getWidth(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(overlayResult);

                canvas.drawBitmap(overlayBitmap,
                        new Rect(0, croppedYPos, overlayBitmap.getWidth(),
                                overlayBitmap.getHeight() - croppedYPos),
                        new Rect(0, 0, overlayResult.getWidth(), overlayResult.getHeight()),
                        null);
                overlayBitmap.recycle();
                overlayBitmap = overlayResult;
            }
        }

        // The cropped flag is copied rather than set, so a 1:1 crop still counts as uncropped in
        // the later steps.
        CapturedImage result = new CapturedImage(overlayMirror, overlayBitmap, bitmap);
        result.cropped = capturedImage.cropped;
        return result;
    }

    /**
     * Builds the source and destination rectangles that place one frame into a collage cell.
     * AppSettings.maxPictureSize serves as the index of the current cell in regionInfo.regions.
     * The result is null when regionInfo or its list is null, when the index is out of range, or
     * when anything throws.
     */
    public CropResult calculateCropRect(final RegionInfo regionInfo, final PreviewSize currentPreviewSize, Point currentPictureSize, final int width, final int height) {
        CropResult ret = null;
        if (regionInfo != null) {
            try {
                ArrayList<RectF> regionList = regionInfo.regions;
                if (regionList != null && AppSettings.maxPictureSize < regionList.size()) {
                    int offsetX = 0;
                    int offsetY = 0;
                    int targetWidth, targetHeight = targetWidth = 0;

                    // The cell's aspect is the collage ratio times the cell's own width over
                    // height; the two factors of 100 cancel. Example: ratio 0.75 with a cell 1.0
                    // wide and 0.5 high gives 1.5.
                    float defaultRatio = 1.0f * currentPreviewSize.getWidth() / currentPreviewSize.getHeight();
                    RectF currentRegion = regionList.get(AppSettings.maxPictureSize);
                    float ratio = (regionInfo.ratio * 100 * currentRegion.width()) / (currentRegion.height() * 100);

                    // The 0.001 band treats nearly equal aspects as equal. A cell wider than the
                    // preview trims preview height, and a taller one trims width. Example: a
                    // 1920x1080 preview (1.778) and a cell aspect of 1.0 give offsetX = 1920 -
                    // 1080 = 840 and a 1080x1080 target.
                    if (ratio > defaultRatio + 0.001f) {
                        offsetY = (int) (currentPreviewSize.getHeight() - currentPreviewSize.getWidth() / ratio);
                        targetWidth = currentPreviewSize.getWidth();
                        targetHeight = currentPreviewSize.getHeight() - offsetY;
                    } else if (ratio < defaultRatio - 0.001f) {
                        offsetX = (int) (currentPreviewSize.getWidth() - currentPreviewSize.getHeight() * ratio);
                        targetWidth = currentPreviewSize.getWidth() - offsetX;
                        targetHeight = currentPreviewSize.getHeight();
                    } else {
                        targetWidth = currentPreviewSize.getWidth();
                        targetHeight = currentPreviewSize.getHeight();
                    }

                    // Without a known picture size, the full collage size is inferred by dividing
                    // the target by the cell's fractional size (1080 / 0.5 = 2160), then capped by
                    // FileNames.limitPictureSize.
                    if (currentPictureSize == null) {
                        currentPictureSize = new Point((int) (targetWidth / currentRegion.width()), (int) (targetHeight / currentRegion.height()));
                        FileNames.limitPictureSize(currentPictureSize);
                    }

                    // The trim becomes a margin on each side (840 becomes 420). These margins are
                    // applied to the width and height arguments, not to the preview size.
                    offsetX = offsetX / 2;
                    offsetY = offsetY / 2;

                    Rect srcRect = new Rect();
                    Rect dstRect = new Rect();

                    // Front-camera cells are mirrored horizontally: left and right fractions are
                    // swapped and measured from the right edge, so a cell spanning 0 to 0.5 lands
                    // at 0.5 to 1.0 of the picture width. Top and bottom are used as given.
                    if (cameraManager.getCameraHelper().isFrontCamera()) {     //  front camera
                        srcRect.set(offsetX, offsetY, width - offsetX, height - offsetY);
                        dstRect.set((int) (currentPictureSize.x * (1 - currentRegion.right)), (int) (currentPictureSize.y * currentRegion.top),
                                (int) (currentPictureSize.x * (1 - currentRegion.left)), (int) (currentPictureSize.y * currentRegion.bottom));
                    } else {
                        srcRect.set(offsetX, offsetY, width - offsetX, height - offsetY);
                        dstRect.set((int) (currentPictureSize.x * currentRegion.left), (int) (currentPictureSize.y * currentRegion.top),
                                (int) (currentPictureSize.x * currentRegion.right), (int) (currentPictureSize.y * currentRegion.bottom));
                    }

                    Logger.i("orin targetX : " + (int) (currentPictureSize.x * currentRegion.left) + " / " + currentRegion.left + " / " + currentPictureSize.x);
                    ret = new CropResult(currentRegion, srcRect, dstRect, currentPictureSize, offsetX, offsetY);
                }
            } catch (Exception e) {
                // Any failure, including a null controller or helper, is logged and leaves ret
                // null.
                Logger.d("collague error : " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Draws the main frame into its cell on canvas. The mirror frame is drawn into canvasMirror
     * only when originals are saved and the mirror is still live, so canvasMirror is never touched
     * when isSaveOrig is false.
     */
    public void drawCollage(CapturedImage capturedImage, CropResult cropResult, Canvas canvas, Canvas canvasMirror) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);

        canvas.drawBitmap(capturedImage.mainBitmap, cropResult.getSrcRect(), cropResult.getDstRect(), paint);

        if (AppSettings.isSaveOrig && capturedImage.mirrorBitmap != null && !capturedImage.mirrorBitmap.isRecycled()) {
            canvasMirror.drawBitmap(capturedImage.mirrorBitmap, cropResult.getSrcRect(), cropResult.getDstRect(), paint);
        }
    }

    /**
     * Draws a frame into its cell of the preview canvas, mirroring front-camera frames left to
     * right first. The input bitmap is recycled at the end in both branches, so the caller must
     * not use it afterwards.
     */
    public void drawPreview(Canvas previewCanvas, Bitmap bitmap, CropResult cropResult) {
        if (cameraManager.getCameraHelper().isFrontCamera()) {  //  Front Camera
            Matrix matrix = new Matrix();

            // The angle is 0 degrees, so the following createBitmap keeps the input's orientation
            // and size.
            matrix.postRotate(0);

            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Logger.d("orin 0");

            Matrix matrixMirror = new Matrix();
            Bitmap mirror = Bitmap.createBitmap(rotateBitmap.getWidth(), rotateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mirrorCanvas = new Canvas(mirror);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Scaling x by -1 about the centre flips the image left to right while keeping it
            // inside the same bounds.
            matrixMirror.setScale(-1, 1, mirror.getWidth() / 2, mirror.getHeight() / 2);

            mirrorCanvas.drawBitmap(rotateBitmap, matrixMirror, paint);

            previewCanvas.drawBitmap(mirror, cropResult.getSrcRect(), cropResult.getDstRect(), null);

            if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                rotateBitmap.recycle();
            }
            if (mirror != null && !mirror.isRecycled()) {
                mirror.recycle();
            }
        } else {
            previewCanvas.drawBitmap(bitmap, cropResult.getSrcRect(), cropResult.getDstRect(), null);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Copies each bitmap into native memory, recycles the Java bitmaps, and rotates all of them by
     * the angle saved in AppSettings.captureOrientation. It then draws the sub image stretched
     * over the main one. Returns a CapturedImage of mirror and main with no third bitmap, or null
     * if anything throws.
     */
    public CapturedImage combineBitmaps(Bitmap mirrorBtmp, Bitmap mainBtmp, Bitmap subBtmp) {
        CapturedImage capturedImage = null;
        try {
            // The main bitmap is recycled right after its native copy is made, so only one copy of
            // it is held while rotating.
            ImageNativeLibrary mainImage = new ImageNativeLibrary(mainBtmp);
            ImageNativeLibrary subImage = null;
            ImageNativeLibrary mirrorImage = null;

            Logger.d("COLLAGUE drawBitmap 1111");

            if (mainBtmp != null && !mainBtmp.isRecycled()) {
                mainBtmp.recycle();
            }
            if (subBtmp != null && !subBtmp.isRecycled()) {
                subImage = new ImageNativeLibrary(subBtmp);
                subBtmp.recycle();
            }

            Logger.d("collagueorigin post " + (mirrorBtmp != null) + " " + (mirrorBtmp != null && !mirrorBtmp.isRecycled()));

            // The mirror joins only when originals are saved. Otherwise mirrorBtmp is neither
            // copied nor recycled, and it is returned as passed.
            if (AppSettings.isSaveOrig && mirrorBtmp != null && !mirrorBtmp.isRecycled()) {
                mirrorImage = new ImageNativeLibrary(mirrorBtmp);
                mirrorBtmp.recycle();
            }

            Logger.d("COLLAGUE drawBitmap 2222");

            MemoryUtil.release();

            Logger.d("COLLAGUE drawBitmap 3333");


            // Front and back turn in opposite directions for 90 and 270: a front capture at 90
            // uses rotate90, a back one uses rotate270. 180 is the same for both, and 0 or any
            // other angle leaves the images as they are.
            if (cameraManager.getCameraHelper().isFrontCamera()) {
                if (AppSettings.captureOrientation != 0) {
                    if (AppSettings.captureOrientation == 90) {
                        mainImage.rotate90();
                        if (mirrorImage != null) {
                            mirrorImage.rotate90();
                        }
                        if (subImage != null) {
                            subImage.rotate90();
                        }
                    } else if (AppSettings.captureOrientation == 180) {
                        mainImage.rotate180();
                        if (mirrorImage != null) {
                            mirrorImage.rotate180();
                        }
                        if (subImage != null) {
                            subImage.rotate180();
                        }
                    } else if (AppSettings.captureOrientation == 270) {
                        mainImage.rotate270();
                        if (mirrorImage != null) {
                            mirrorImage.rotate270();
                        }
                        if (subImage != null) {
                            subImage.rotate270();
                        }
                    }
                }

                // Front captures are also flipped left to right when mute capture is on; back
                // captures never are.
                if (AppSettings.isMuteCapture) {
                    mainImage.flipHorizontal();
                    if (mirrorImage != null) {
                        mirrorImage.flipHorizontal();
                    }
                    if (subImage != null) {
                        subImage.flipHorizontal();
                    }
                }
            } else {
                if (AppSettings.captureOrientation != 0) {
                    if (AppSettings.captureOrientation == 90) {
                        mainImage.rotate270();
                        if (mirrorImage != null) {
                            mirrorImage.rotate270();
                        }
                        if (subImage != null) {
                            subImage.rotate270();
                        }
                    } else if (AppSettings.captureOrientation == 180) {
                        mainImage.rotate180();
                        if (mirrorImage != null) {
                            mirrorImage.rotate180();
                        }
                        if (subImage != null) {
                            subImage.rotate180();
                        }
                    } else if (AppSettings.captureOrientation == 270) {
                        mainImage.rotate90();
                        if (mirrorImage != null) {
                            mirrorImage.rotate90();
                        }
                        if (subImage != null) {
                            subImage.rotate90();
                        }
                    }
                }
            }

            Logger.d("COLLAGUE drawBitmap 4444");

            // getBitmapAndFree turns each native image back into a bitmap. The sub image is then
            // stretched over the main image's full size and recycled once drawn.
            mainBtmp = mainImage.getBitmapAndFree();
            if (mirrorImage != null) {
                mirrorBtmp = mirrorImage.getBitmapAndFree();
            }
            if (subImage != null) {
                subBtmp = subImage.getBitmapAndFree();
                if (subBtmp != null) {
                    Canvas canvas = new Canvas(mainBtmp);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    canvas.drawBitmap(subBtmp, null, new Rect(0, 0, mainBtmp.getWidth(), mainBtmp.getHeight()), p);
                    if (subBtmp != null && !subBtmp.isRecycled()) {
                        subBtmp.recycle();
                    }
                }
            }

            capturedImage = new CapturedImage(mirrorBtmp, mainBtmp, null);
        } catch (Exception e) {
            Logger.d("pavo collague post error : " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        return capturedImage;
    }

    /**
     * Returns the input unchanged when both sides are within EngineConfig.maxResizeSize, and a
     * null input as null. Otherwise it returns a scaled copy and recycles the input.
     */
    private Bitmap checkAndResize(Bitmap mainBtmp) {
        Bitmap result = mainBtmp;
        if (result == null) {
            return null;
        }

        Logger.d("GGGG checkNResizeBitmap resized bitmap before " + result.getWidth() + " " + result.getHeight() + " MAX PIC SIZE " + EngineConfig.maxPicSize + " MAX_RESIZE_SIZE " + EngineConfig.maxResizeSize);

        int maxPicSize = EngineConfig.maxResizeSize;

        int bitmapWidth = (int) result.getWidth();
        int bitmapHeight = (int) result.getHeight();

        if (!(bitmapWidth > maxPicSize || bitmapHeight > maxPicSize)) {
            return result;
        }

        // Example: with a limit of 4096 the target side is 2880, so a 5000x3750 bitmap scales by
        // 0.576 to 2880x2160.
        int targetSize = (int) (maxPicSize * 0.703125f);

        float ratio = 0f;
        // The scale comes from the width whenever the width is over the limit, and from the height
        // only when the height alone is over.
        if (bitmapWidth > maxPicSize) {
            ratio = 1.0f * targetSize / bitmapWidth;
        } else {
            ratio = 1.0f * targetSize / bitmapHeight;
        }

        float targetWidth = bitmapWidth * ratio;
        float targetHeight = bitmapHeight * ratio;

        Logger.d("GGGG checkNResizeBitmap resized bitmap before " + bitmapWidth + " " + bitmapHeight + " after : " + targetWidth + " " + targetHeight);

        // The source bitmap is recycled once it is copied into native memory, so callers must
        // treat their reference as consumed whenever a resize happens.
        ImageNativeLibrary mainImage = new ImageNativeLibrary(result);
        result.recycle();

        MemoryUtil.release();

        mainImage.resize((int) targetWidth, (int) targetHeight, ImageNativeLibrary.InterpolationMode.BilinearInterpolation);
        result = mainImage.getBitmapAndFree();

        Logger.d("GGGG checkNResizeBitmap resized bitmap result " + (result != null));

        return result;
    }

    /**
     * Cuts a centred window of crop_width by crop_height; a bitmap smaller in both dimensions is
     * returned as it is. Example: 1080x2400 cropped to 1080x1920 starts at y 240 and yields a
     * 1080x1920 bitmap.
     */
    private Bitmap centerCropBitmap(Bitmap bitmap, int crop_width, int crop_height) {
        Bitmap result = bitmap;
        if (result == null) {
            return null;
        }

        int src_bm_width = result.getWidth();
        int src_bm_height = result.getHeight();
        if (src_bm_width < crop_width && src_bm_height < crop_height) {
            return bitmap;
        }

        // 잘라내기할 x, y 세팅.
        int cropStartX = 0;
        int cropStartY = 0;

        int targetX = 0;
        int targetY = 0;

        if (src_bm_width > crop_width) {
            cropStartX += (src_bm_width - crop_width) / 2;
        }
        if (src_bm_height > crop_height) {
            cropStartY += (src_bm_height - crop_height) / 2;
        }

        // A requested width larger than the bitmap is clamped to the bitmap width, so the cut
        // never starts outside the source.
        if (crop_width > src_bm_width) {
            targetX = src_bm_width;
        } else {
            targetX = crop_width;
        }
        if (crop_height > src_bm_height) {
            targetX = (int) (src_bm_width / ((float) crop_height / src_bm_height));
            targetY = src_bm_height;
        } else {
            targetY = crop_height;
        }

        result = Bitmap.createBitmap(result, cropStartX, cropStartY, targetX, targetY);

        return result;
    }

    /**
     * Repeats centerCropBitmap's offset and size arithmetic for the same inputs and packs the
     * values into a Rect instead of cutting pixels. resizeForPreview uses the Rect as the
     * destination for the overlay. A bitmap smaller in both dimensions gets its full bounds.
     */
    private Rect computeCropRect(Bitmap bitmap, int width, int height) {
        Bitmap result = bitmap;
        if (result == null) {
            return null;
        }
        int crop_width = width;
        int crop_height = height;
        int src_bm_width = result.getWidth();
        int src_bm_height = result.getHeight();
        if (src_bm_width < crop_width && src_bm_height < crop_height) {
            return new Rect(0, 0, src_bm_width, src_bm_height);
        }

        // 잘라내기할 x, y 세팅.
        int cropStartX = 0;
        int cropStartY = 0;

        int targetX = 0;
        int targetY = 0;

        if (src_bm_width > crop_width) {
            cropStartX += (src_bm_width - crop_width) / 2;
        }
        if (src_bm_height > crop_height) {
            cropStartY += (src_bm_height - crop_height) / 2;
        }

        if (crop_width > src_bm_width) {
            targetX = src_bm_width;
        } else {
            targetX = crop_width;
        }
        if (crop_height > src_bm_height) {
            targetX = (int) (src_bm_width * ((float) crop_height / src_bm_height));
            targetY = src_bm_height;
        } else {
            targetY = crop_height;
        }

        Logger.d("Teo : " + cropStartX + " / " + cropStartY + " / " + targetX + " / " + targetY + " / " + src_bm_width + " / " + src_bm_height);
        return new Rect(cropStartX, cropStartY, targetX, targetY);
    }

    /**
     * Rotates by degrees. Only when skipMirror is true and EngineSettings.skipMirror is false is
     * the rotated copy also flipped left to right. The input is not recycled here; only the
     * intermediate rotated copy in the mirrored branch is.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degrees, boolean skipMirror) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap result = bitmap;
        if (!skipMirror || EngineSettings.skipMirror) {
            Matrix matrix = new Matrix();

            matrix.postRotate(degrees);

            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            Matrix matrix = new Matrix();

            matrix.postRotate(degrees);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            Matrix matrixMirror = new Matrix();
            Bitmap mirror = Bitmap.createBitmap(rotateBitmap.getWidth(), rotateBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas mirrorCanvas = new Canvas(mirror);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            matrixMirror.setScale(-1, 1, mirror.getWidth() / 2, mirror.getHeight() / 2);

            mirrorCanvas.drawBitmap(rotateBitmap, matrixMirror, paint);

            if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
                rotateBitmap.recycle();
            }

            result = mirror;
        }
        return result;
    }

    /**
     * Reshapes the captured bitmaps to the screen for PIC_FULL only; every other ratio is left
     * untouched. Returns false only for a null image.
     */
    public boolean resizeForPreview(PictureRatio pictureRatio, CapturedImage capturedImage) {
        if (capturedImage == null) {
            return false;
        }
        if (pictureRatio == PictureRatio.PIC_FULL) {
            int targetX = 0;
            int targetY = 0;

            // Screen height includes the top padding and is compared with the height a 16:9 screen
            // of the same width would have. Example: width 1080 gives displaySIZE 1920, and a
            // 2220-high screen gives displayRatio 1.15625.
            int screenWidth = AppSettings.screenSize.x;
            int screenHeight = AppSettings.screenSize.y + AppSettings.topPadding;

            double dTemp = (double) screenWidth;
            int displaySIZE = (int) (dTemp * 1.77777777777778);

            float displayRatio = (float) screenHeight / displaySIZE;

            if (capturedImage.mainBitmap != null && !capturedImage.mainBitmap.isRecycled()) {
                if (capturedImage.cropped) {
                    // Cropped images fill the screen size, with width and height swapped when the
                    // bitmap is landscape.
                    if (capturedImage.mainBitmap.getHeight() > capturedImage.mainBitmap.getWidth()) {
                        targetX = AppSettings.screenSize.x;
                        targetY = AppSettings.screenSize.y;
                    } else {
                        targetX = AppSettings.screenSize.y;
                        targetY = AppSettings.screenSize.x;
                    }
                } else {
                    // Uncropped images widen the crop window by displayRatio and shorten it by
                    // dividing by it. A 1080x1920 bitmap with ratio 1.15625 asks for 1248x1660;
                    // centerCropBitmap clamps that to 1080 wide and starts it 130 rows down.
                    targetX = (int) ((float) capturedImage.mainBitmap.getWidth() * displayRatio);
                    targetY = (int) ((float) capturedImage.mainBitmap.getHeight() / displayRatio);
                }

                Bitmap tt = centerCropBitmap(capturedImage.mainBitmap, targetX, targetY);

                // For cropped images the overlay is turned to the capture angle, and mirrored for
                // the front camera as rotateBitmap decides. It is drawn into the crop rectangle of
                // the new bitmap, then recycled and cleared so createCapturedImage skips it.
                if (capturedImage.cropped) {
                    if (capturedImage.overlayBitmap != null && !capturedImage.overlayBitmap.isRecycled() && tt != null && !tt.isRecycled()) {
                        Canvas canvas = new Canvas(tt);
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        capturedImage.overlayBitmap = rotateBitmap(capturedImage.overlayBitmap, AppSettings.captureOrientation, cameraManager.getCameraHelper().isFrontCamera());
                        Rect rect = computeCropRect(tt, targetX, targetY);
                        canvas.drawBitmap(capturedImage.overlayBitmap, null, rect, paint);
                        capturedImage.overlayBitmap.recycle();
                        capturedImage.overlayBitmap = null;
                    }
                }
                // Only a new bitmap replaces the old one; if centerCropBitmap returned the same
                // object, recycling it would destroy the result.
                if (tt != capturedImage.mainBitmap) {
                    capturedImage.mainBitmap.recycle();
                    capturedImage.mainBitmap = tt;
                }
            }
            // The mirror follows the same size rules but never receives the overlay.
            if (capturedImage.mirrorBitmap != null && !capturedImage.mirrorBitmap.isRecycled()) {
                if (capturedImage.cropped) {
                    if (capturedImage.mirrorBitmap.getHeight() > capturedImage.mirrorBitmap.getWidth()) {
                        targetX = AppSettings.screenSize.x;
                        targetY = AppSettings.screenSize.y;
                    } else {
                        targetX = AppSettings.screenSize.y;
                        targetY = AppSettings.screenSize.x;
                    }
                } else {
                    targetX = (int) ((float) capturedImage.mirrorBitmap.getWidth() * displayRatio);
                    targetY = (int) ((float) capturedImage.mirrorBitmap.getHeight() / displayRatio);
                }
                Bitmap tt = centerCropBitmap(capturedImage.mirrorBitmap, targetX, targetY);
                if (tt != capturedImage.mirrorBitmap) {
                    capturedImage.mirrorBitmap.recycle();
                    capturedImage.mirrorBitmap = tt;
                }
            }
        }
        // True for any non-null image, whether or not a resize happened.
        return true;
    }

    /**
     * Produces the final bitmap. Uncropped shots that are not one-shot mute go through
     * FileNames.getBitmapWithFilterApplied with an orientation derived from the live engine
     * orientation, and the result also replaces capturedImage.mainBitmap. Cropped or one-shot
     * images are used as they are. Any overlay is then stretched over the whole result and
     * recycled.
     */
    public Observable<Bitmap> createCapturedImage(final boolean isOneShotMute, final CapturedImage capturedImage, final ShaderFilter shaderFilter) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> e) {

                // Mute starts from AppSettings.isMuteCapture and can only be switched on below,
                // never off.
                boolean isMute = false;
                int orientation = EngineSettings.orientation;

                if (AppSettings.isMuteCapture) {
                    isMute = true;
                }

                Logger.w("trace crash createCapturedImage0");

                boolean isCropped = capturedImage.cropped;
                boolean isFront = cameraManager.getCameraHelper().isFrontCamera();

                try {
                    // This device check forces the cropped path for the front camera, so such
                    // shots skip the filter step and the orientation mapping.
                    if (isFront && AppUtil.isSolPrimeDevice()) {
                        isCropped = true;
                    }
                } catch (Exception e2) {
                    //  ignored
                }

                if (!isOneShotMute && !isCropped) {
                    // The back camera adds 90 degrees (0 to 90, 270 to 0), and the front camera
                    // subtracts 90 (0 to 270, 90 to 0). Values other than these four pass
                    // unchanged.
                    switch (orientation) {
                        case 0:
                            orientation = isFront ? 270 : 90;
                            break;
                        case 90:
                            orientation = isFront ? 0 : 180;
                            break;
                        case 180:
                            orientation = isFront ? 90 : 270;
                            break;
                        case 270:
                            orientation = isFront ? 180 : 0;
                            break;
                    }

                    // With the engine's skipMirror set, front shots are filtered in mute mode even
                    // when mute capture itself is off.
                    if (isFront && EngineSettings.skipMirror) {
                        isMute = true;
                    }

                    // Flip models add a further half turn. For example, a front shot at engine
                    // orientation 90 maps to 0 and then to 180.
                    if (isFront && AppUtil.isFrontCameraFlipModel()) {

                        orientation += 180;
                        orientation = orientation % 360;
                    }

                    if (!isFront && AppUtil.isBackCameraFlipModel()) {

                        orientation += 180;
                        orientation = orientation % 360;
                    }
                }

                Logger.w("trace crash createCapturedImage1 : " + isCropped + " / " + isOneShotMute);

                Bitmap resultBitmap = capturedImage.mainBitmap;
                if (isCropped || isOneShotMute) {
                    Logger.d("SaveTaskConshot isOneShotMute or collague ");
                } else {
                    resultBitmap = FileNames.getBitmapWithFilterApplied(capturedImage.mainBitmap, orientation, isFront, isMute, shaderFilter);
                    capturedImage.mainBitmap = resultBitmap;
                }

                Logger.w("trace crash createCapturedImage2 : " + (capturedImage.overlayBitmap == null));

                if (capturedImage.overlayBitmap != null) {
                    Bitmap rotatedOverlay = capturedImage.overlayBitmap;
                    // Except for one-shot mute, the overlay is turned to the capture-time angle
                    // through FileNames.rotateBitmap before being stretched over the full result.
                    if (!isOneShotMute) {
                        rotatedOverlay = FileNames.rotateBitmap(capturedImage.overlayBitmap, AppSettings.captureOrientation, isFront);
                    }
                    Canvas canvas = new Canvas(resultBitmap);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    canvas.drawBitmap(rotatedOverlay, null, new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight()), p);
                    // Both the rotated copy and the original overlay are recycled. The checks
                    // avoid a second recycle when both names refer to the same bitmap, as they do
                    // for one-shot mute.
                    if (!rotatedOverlay.isRecycled()) {
                        rotatedOverlay.recycle();
                    }
                    if (!capturedImage.overlayBitmap.isRecycled()) {
                        capturedImage.overlayBitmap.recycle();
                    }
                }

                Logger.w("trace crash createCapturedImage3");

                e.onNext(resultBitmap);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Writes croppedBitmap as a JPEG and, when originals are saved, also the original through
     * ImageSaver. It emits a SavedUriEvent, or reports one of the Save exceptions or the
     * underlying error. Normal saves go to AppSettings.videoDirectory, which may be a file path or
     * a storage-access tree URI. With isPathSave the JPEG goes to AppSettings.lastPhotoUri and no
     * original is written. No scheduler is attached.
     */
    public Observable<CameraEvents.SavedUriEvent> saveImage(final Context context, final UiHandler handler, final long time, final Bitmap mainBitmap, final Bitmap croppedBitmap, final boolean isShotMute, final Location location, final PreviewSize resultSize, final boolean isCropped, final boolean isPathSave) {
        return Observable.create(new ObservableOnSubscribe<CameraEvents.SavedUriEvent>() {
            @Override
            public void subscribe(ObservableEmitter<CameraEvents.SavedUriEvent> e) throws Exception {
                ImageSaver imageSaver = ImageSaver.init(context, handler);
                LogoDataManager.LogoSaveInfo logoSaveInfo = null;

                TextDrawable date = null;
                try {
                    LogoDataManager logoDataManager = LogoDataManager.getInstance(context);
                    logoSaveInfo = logoDataManager.getSaveInfo();

                    // The date stamp is kept only when AppSettings.selectedFilterId is
                    // non-negative and night mode is on. The drawable is then picked by that id
                    // from the date list; an id beyond the list leaves the stored info as it was
                    // returned.
                    if (AppSettings.selectedFilterId <= -1 || !AppSettings.isNightMode) {
                        logoSaveInfo.setDate(null);
                        logoSaveInfo.setTagged(false);
                    } else if (logoDataManager != null && logoDataManager.getDateDrawables() != null
                            && logoDataManager.getDateDrawables().size() > AppSettings.selectedFilterId) {
                        date = (TextDrawable) logoDataManager.getDateDrawables().get(AppSettings.selectedFilterId);
                        if (date != null) {
                            logoSaveInfo.setDate(date);
                            logoSaveInfo.setTagged(true);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                // The date is re-read from the save info, so a stamp already stored there is used
                // even when no new one was picked above.
                if (logoSaveInfo != null) {
                    date = logoSaveInfo.getDate();
                }

                boolean isFront = cameraManager.getCameraHelper().isFrontCamera();
                int exifOrientation = cameraManager.getCameraHelper().getOrientation();
                String fileName = ImageSaver.getImageFileName(time);
                String mFileName = fileName + ".jpg";

                String result = AppSettings.videoDirectory;
                // For a path save the whole target is the URI string and the file name is blank,
                // so later code treats result itself as the destination.
                if (isPathSave) {
                    result = AppSettings.lastPhotoUri.toString();
                    mFileName = "";
                }

                // The permission state only appears in error messages; it does not change which
                // path is tried.
                boolean isPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                Uri originUri = null;
                if (!isPathSave) {
                    try {
                        if (AppSettings.isSaveOrig) {
                            Logger.d("SaveTaskConshot saveOrigImage start " + isFront + " " + ((isCropped || isShotMute) && mainBitmap != null));
                            // Cropped or shot-mute saves write mainBitmap as it is. Otherwise the
                            // original is written with rotation from the camera's EXIF
                            // orientation, using croppedBitmap when there is no main bitmap. A
                            // failure here is logged and only leaves originUri null.
                            if ((isCropped || isShotMute) && mainBitmap != null) {
                                originUri = imageSaver.saveOriginalImage(time, mainBitmap, context.getContentResolver(), result, location);
                            } else {
                                Bitmap originalBitmap = mainBitmap;
                                if (originalBitmap == null) {
                                    originalBitmap = croppedBitmap;
                                }
                                originUri = imageSaver.saveImageWithRotation(time, originalBitmap, context.getContentResolver(), isFront, isCropped, isShotMute, exifOrientation, result, location);
                            }
                            Logger.d("SaveTaskConshot saveOrigImage end - origin - " + (mainBitmap != null && !mainBitmap.isRecycled()));
                        }
                    } catch (Exception e4) {
                        Logger.w("SaveTaskConshot saveOrigImage error : " + e4.getLocalizedMessage());
                    }
                }

                float ratio = 1.0f;
                // ratio scales the logo to the real bitmap: if AppUtil.adjustImageScaling maps a
                // 2000-wide result size to 1000, the logo is drawn at 0.5.
                if (resultSize != null && croppedBitmap != null && !croppedBitmap.isRecycled()) {
                    Point resultBitmapSize = AppUtil.adjustImageScaling(resultSize.getWidth(), resultSize.getHeight(), croppedBitmap.getWidth(), croppedBitmap.getHeight());
                    if (resultBitmapSize != null) {
                        ratio = 1.0f * resultBitmapSize.x / resultSize.getWidth();
                    }
                }

                //  insert logo
                boolean isInsertImage = false;
                if (date != null) {
                    isInsertImage = imageSaver.insertLogo(croppedBitmap, date, ratio, true);
                }

                if (croppedBitmap == null || croppedBitmap.isRecycled()) {
                    Logger.w("bitmap result is null");
                    e.onError(new SaveResultFailedException("bitmap result is null"));
                    return;
                }

                Logger.d("SaveTaskConshot Uri On mFileName : " + mFileName);
                OutputStream outputStream2 = null;
                // A normal save looks for an output stream in up to three steps. It tries a plain
                // directory, then a document tree through SAFFileWriter with a plain-file
                // fallback, and finally AppSettings.photoFolderPath.
                if (!isPathSave) {
                    String filePath = result + "/" + mFileName;
                    int externalOrInternalPath = 0;
                    Uri saveToMediaStoreUri = null;
                    Exception openError = null;
                    boolean isOpened = false;
                    try {
                        Uri resultUri = Uri.parse(result);
                        // externalOrInternalPath stays 1 only when the stream comes from the
                        // storage access framework. Every plain-file outcome resets it to 0, and
                        // that value later decides whether the EXIF and MediaStore writes run.
                        externalOrInternalPath = 1;
                        Logger.d("SaveTaskConshot " + "kk " + result + " / " + DocumentFile.isDocumentUri(context, resultUri));
                        // A plain path is opened directly. An exception here sets openError, which
                        // skips the document-tree attempt and goes straight to the default folder.
                        if (!DocumentFile.isDocumentUri(context, Uri.parse(result))) {
                            File directory = new File(result);
                            if (!directory.exists() && !directory.mkdirs()) {
                                Logger.w("saveImage custom mkdir failed : " + directory.getPath());
                                throw new SaveMkdirFailedException("mkdir failed");
                            }
                            File file = new File(result, mFileName);
                            Logger.d("SaveTaskConshot Uri On normal path : " + file.getAbsolutePath());
                            outputStream2 = new FileOutputStream(file);
                            externalOrInternalPath = 0;
                            isOpened = true;
                        }
                    } catch (Exception e9) {
                        openError = e9;
                        outputStream2 = null;
                        externalOrInternalPath = 0;
                    }

                    // Reached only for a document URI, which the first step left unopened without
                    // an error.
                    if (!isOpened && openError == null) {
                        // document tree: write through the storage access framework
                        Exception customPathError = null;
                        DocumentFile file = null;
                        try {
                            DocumentFile targetFolder = SAFFileWriter.getInstance(context).getAppDirectory(result);
                            Logger.d("SaveTaskConshot Uri On custom path1 : ");
                            file = SAFFileWriter.getInstance(context).createFile(targetFolder, mFileName, "image/jpeg");
                            Logger.d("SaveTaskConshot Uri On custom path : " + file.getUri());
                            outputStream2 = context.getContentResolver().openOutputStream(file.getUri());
                        } catch (Exception e4) {
                            customPathError = e4;
                            externalOrInternalPath = 0;
                        }
                        if (customPathError == null) {
                            try {
                                // If no MediaStore URI can be derived, the SAF stream is closed
                                // and the plain-file fallback below is tried instead.
                                saveToMediaStoreUri = ImageSaver.getExternalStorageUri(context, file.getUri());
                                isOpened = true;
                            } catch (Exception e4) {
                                customPathError = e4;
                                closeQuietly(outputStream2);
                                outputStream2 = null;
                            }
                        }
                        // The fallback treats result as an ordinary directory and clears any SAF
                        // MediaStore URI, since the file is no longer written through SAF.
                        if (!isOpened) {
                            try {
                                File directory = new File(result);
                                if (!directory.exists() && !directory.mkdirs()) {
                                    Logger.w("saveImage custom mkdir failed : " + directory.getPath());
                                    throw new SaveMkdirFailedException("mkdir failed");
                                }
                                File normalFile = new File(result, mFileName);
                                Logger.w("SaveTaskConshot Uri custom path error On normal path : " + normalFile.getAbsolutePath() + " " + customPathError.getLocalizedMessage());
                                outputStream2 = new FileOutputStream(normalFile);
                                saveToMediaStoreUri = null;
                                isOpened = true;
                            } catch (Exception e5) {
                                openError = e5;
                            }
                        }
                    }

                    // The default folder is tried last. If it cannot be created, the earlier open
                    // error is reported and croppedBitmap is recycled.
                    if (!isOpened) {
                        // last resort: the default photo folder
                        try {
                            File directory = new File(AppSettings.photoFolderPath);
                            if (!directory.exists() && !directory.mkdirs()) {
                                Logger.w("saveImage default mkdir finally failed : " + directory.getPath() + ". isPermission ? " + isPermission);
                                e.onError(openError);
                                if (outputStream2 != null) {
                                    outputStream2.close();
                                }
                                if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                                    croppedBitmap.recycle();
                                }
                                return;
                            }
                            Logger.d("SaveTaskConshot Uri error On all, try default : " + openError.getLocalizedMessage());
                            outputStream2 = new FileOutputStream(new File(AppSettings.photoFolderPath, mFileName));
                            // filePath is updated so the EXIF and MediaStore step below finds the
                            // file in the default folder.
                            filePath = AppSettings.photoFolderPath + "/" + mFileName;
                            Logger.w("SaveTaskConshot Uri On default path : " + filePath + " / errorMsg :  " + openError.getLocalizedMessage());
                            saveToMediaStoreUri = null;
                        } catch (Exception e5) {
                            boolean isPermission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                            SaveOutputstreamFailedException e10 = new SaveOutputstreamFailedException("saveImage default mkdir finally failed. permission ? " + isPermission + " / " + isPermission2);
                            e10.setStackTrace(e5.getStackTrace());
                            e.onError(e10);
                            if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                                croppedBitmap.recycle();
                            }
                            return;
                        }
                    }

                    if (outputStream2 == null) {
                        Logger.w("!!saveImage outputStream is null!!");
                        e.onError(new SaveOutputstreamFailedException("outputStream is null"));
                        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                            croppedBitmap.recycle();
                        }
                        return;
                    }

                    Exception savingError = null;
                    OutputStream outputStream = null;
                    try {
                        // The stream is closed right after compression. On failure it is kept in
                        // outputStream so the error exit can close it.
                        imageSaver.compressJpeg(croppedBitmap, outputStream2);
                        outputStream2.close();
                    } catch (Exception e7) {
                        savingError = e7;
                        outputStream = outputStream2;
                    }

                    if (savingError == null) {
                        try {
                            // EXIF, the user comment and a MediaStore row are written only for
                            // files on a plain path. That means the stream came from a file and
                            // result contains no percent-encoded ':', '/' or '?', or the file
                            // ended up under the default photo folder. SAF writes keep the URI
                            // from getExternalStorageUri.
                            if (externalOrInternalPath == 0 && !result.contains("%3A") && !result.contains("%2F") && !result.contains("%3F")) {
                                File myFile = new File(filePath);
                                long size = myFile.length();
                                long dateTaken = time;
                                imageSaver.writeExifAttributes(myFile, ImageSaver.formatDate(dateTaken), 0, location);
                                imageSaver.writeUserComment(filePath, logoSaveInfo, isInsertImage);
                                saveToMediaStoreUri = imageSaver.insertImageToMediaStore(context.getContentResolver(), fileName, mFileName, dateTaken, 0, filePath, size, location);
                            } else if (filePath.contains(AppSettings.photoFolderPath)) {
                                File myFile = new File(filePath);
                                long size = myFile.length();
                                long dateTaken = time;
                                imageSaver.writeExifAttributes(myFile, ImageSaver.formatDate(dateTaken), 0, location);
                                imageSaver.writeUserComment(filePath, logoSaveInfo, isInsertImage);
                                saveToMediaStoreUri = imageSaver.insertImageToMediaStore(context.getContentResolver(), fileName, mFileName, dateTaken, 0, filePath, size, location);
                            }
                        } catch (Exception e7) {
                            savingError = e7;
                        }
                    }

                    if (savingError != null) {
                        // The original exception's stack trace is copied onto the wrapper, so the
                        // report points at the call that failed.
                        SavingFailedException exception1 = new SavingFailedException("saving failed. isPermission? " + isPermission);
                        exception1.setStackTrace(savingError.getStackTrace());
                        e.onError(exception1);
                        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                            croppedBitmap.recycle();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        return;
                    }

                    e.onNext(new CameraEvents.SavedUriEvent(originUri, saveToMediaStoreUri));
                    // Cleared because the stream is already closed, so the final close below is
                    // skipped.
                    outputStream2 = null;
                } else {
                    boolean isSuccess2 = false;
                    String filePath;
                    // isSuccess2 is true only when a target string was given, and then that string
                    // is used directly as the file path.
                    if (result.equals("")) {
                        filePath = result + "/" + fileName + ".jpg";
                    } else {
                        filePath = result;
                        isSuccess2 = true;
                    }
                    Logger.d("SaveTaskConshot Uri On filePath : " + result + " " + filePath);
                    File file = new File(filePath);
                    try {
                        outputStream2 = new FileOutputStream(file);
                        imageSaver.compressJpeg(croppedBitmap, outputStream2);
                        outputStream2.close();
                        imageSaver.writeUserComment(filePath, logoSaveInfo, isInsertImage);
                    } catch (Exception e6) {
                        // If the target cannot be written as a file, it is parsed as a content URI
                        // and written through the content resolver. If that also fails, the first
                        // file error is the one reported.
                        Logger.w("SaveTaskConshot other app save image error : " + e6.getLocalizedMessage());
                        closeQuietly(outputStream2);
                        outputStream2 = null;
                        Logger.w("Save failed. Use content resolver");
                        try {
                            Uri fileUri = Uri.parse(result);
                            outputStream2 = context.getContentResolver().openOutputStream(fileUri);
                            imageSaver.compressJpeg(croppedBitmap, outputStream2);
                            outputStream2.close();
                        } catch (Exception e4) {
                            Logger.w("Save externCamera failed : " + e4.getLocalizedMessage());
                            closeQuietly(outputStream2);
                            e.onError(e6);
                            return;
                        }
                    }

                    // The event carries a file URI built from filePath even when the content
                    // resolver wrote the data.
                    e.onNext(new CameraEvents.SavedUriEvent(Uri.fromFile(file), isSuccess2));
                }

                if (outputStream2 != null) {
                    outputStream2.close();
                }
                // croppedBitmap is owned by this method from here on and is recycled after either
                // kind of save.
                if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
                    croppedBitmap.recycle();
                }

                MemoryUtil.release();
            }
        });
    }

    /**
     * Parses the collage layouts from the "collages.json" asset into AppSettings.filterItems on
     * the io scheduler. A parse exception reaches the subscriber as an error.
     */
    public Completable loadCollages(final Context context) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                // Loads only once. The list is assigned before parsing, so a later call skips
                // loading even if parsing stopped partway.
                if (AppSettings.filterItems == null) {
                    AppSettings.filterItems = new ArrayList<>();
                    JSONArray jSONArray = new JSONArray(AssetUtil.readAsset(context, "collages.json"));

                    // Each entry maps "type" to rows, "subtype" to columns and "tratio" to ratio.
                    // Each "rects" item's comma-separated "rect" string becomes a RectF in left,
                    // top, right, bottom order.
                    for (int i = 0; i < jSONArray.length(); i++) {
                        int j;
                        JSONObject jSONObject = (JSONObject) jSONArray.get(i);
                        RegionInfo regionInfo = new RegionInfo();
                        regionInfo.rows = jSONObject.getInt("type");
                        regionInfo.columns = jSONObject.getInt("subtype");
                        regionInfo.ratio = (float) jSONObject.getDouble("tratio");
                        regionInfo.regions = new ArrayList<>();
                        JSONArray jSONArray2 = jSONObject.getJSONArray("rects");
                        for (j = 0; j < jSONArray2.length(); j++) {
                            String[] s = ((JSONObject) jSONArray2.get(j)).getString("rect").split(",");
                            regionInfo.regions.add(new RectF(
                                    Float.parseFloat(s[0]),
                                    Float.parseFloat(s[1]),
                                    Float.parseFloat(s[2]),
                                    Float.parseFloat(s[3]))
                            );
                        }
                        AppSettings.filterItems.add(regionInfo);
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs LogoDataManager.refreshAllDates on the io scheduler and then completes. An exception it
     * throws reaches the subscriber as an error instead.
     */
    public Completable clearLogoCache(final Context context) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                LogoDataManager.getInstance(context).refreshAllDates();
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Completes only if the "ad_gif.json" asset reads and parses as a JSON object. The parsed
     * object is not kept, and a thrown exception reaches the subscriber as an error.
     */
    public Completable loadAdGif(final Context context) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                new JSONObject(AssetUtil.readAsset(context, "ad_gif.json"));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes the two files independently, so a missing first file does not stop the second. A
     * MediaStore row whose _data equals a path is removed only when that file existed and was
     * actually deleted.
     */
    public Completable deleteImageFiles(final Context context, final String filePath, final String filePath2) {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter e) throws Exception {
                File targetFile = new File(filePath);
                if (targetFile.exists() && targetFile.delete() && context != null && context.getContentResolver() != null) {
                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filePath});
                }
                targetFile = new File(filePath2);
                if (targetFile.exists() && targetFile.delete() && context != null) {
                    if (context.getContentResolver() != null) {
                        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filePath2});
                    }
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores the given flag under "isStartAtCamera" when prefs are given and emits it unchanged
     * either way.
     */
    public Observable<Boolean> setStartAtCamera(final boolean isStartAtCamera, final SharedPreferences pref) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) {
                if (pref != null) {
                    pref.edit().putBoolean("isStartAtCamera", isStartAtCamera).apply();
                }

                e.onNext(isStartAtCamera);
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Called by prepareCapture before photo captures only.
     */
    private void resetState() {
    }

    /**
     * Closes without throwing, so a close failure cannot replace the error already being handled.
     * A null stream is ignored.
     */
    private static void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignored) {
                //  ignored
            }
        }
    }

    /**
     * Reported when compression, EXIF writing, the user comment or the MediaStore insert fails
     * during a normal save. It carries the original stack trace.
     */
    public static class SavingFailedException extends Exception {
        public SavingFailedException(String message) {
            super(message);
        }
    }

    /**
     * Thrown when a target directory neither exists nor can be created. Inside saveImage it is
     * caught, and it can reach the subscriber as the open error when the default folder also
     * fails.
     */
    public static class SaveMkdirFailedException extends Exception {
        public SaveMkdirFailedException(String message) {
            super(message);
        }
    }

    /**
     * Reported when the default folder cannot be opened or no output stream was obtained at all.
     */
    public static class SaveOutputstreamFailedException extends Exception {
        public SaveOutputstreamFailedException(String message) {
            super(message);
        }
    }

    /**
     * Reported when croppedBitmap is null or already recycled before anything is written.
     */
    public static class SaveResultFailedException extends Exception {
        public SaveResultFailedException(String message) {
            super(message);
        }
    }
}

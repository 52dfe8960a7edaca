// Stand-in for the render/camera engine (not available here): drives one android.hardware.Camera
// for the preview and the captures. There is no sensor image to read here, so a capture hands the
// app JPEG bytes (or a preview-size bitmap) drawn from the image file named by the system property
// "engine.camera.source", or a plain gray frame when none is set.
package com.elvaren.android.engine.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.elvaren.android.engine.view.event.CameraOpenedEvent;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.UiHandler;

import java.io.ByteArrayOutputStream;

public class CameraController {

    public static final String SOURCE_PROPERTY = "engine.camera.source";
    // the handler message the app waits for once preview frames arrive
    public static final int MSG_PREVIEW_STARTED = 807;

    public interface CameraListener {
        boolean onMuteCapture(Bitmap data, Bitmap last);

        boolean onCollageCapture(Bitmap data, Bitmap last);

        // a recording is about to start; the device's filter list is read
        default void onVideoPrepare() {
        }

        default void onFilterListReady() {
        }
    }

    public interface ShutterMode {
        void onShutter();
    }

    private final CameraListener listener;
    private final CameraHelper cameraHelper = new CameraHelper();
    private PreviewView preview;
    private UiHandler handler;
    private boolean previewing;
    private boolean disablePreview;
    private boolean checkCameraOpenOverlap;
    private boolean stopFlag;

    public CameraController(CameraListener listener, int cameraIndex) {
        this.listener = listener;
        cameraHelper.setCamera(null, cameraIndex);
    }

    public CameraHelper getCameraHelper() {
        return cameraHelper;
    }

    public void setPreview(PreviewView preview) {
        this.preview = preview;
    }

    public PreviewView getPreview() {
        return preview;
    }

    public void setHandler(UiHandler handler) {
        this.handler = handler;
    }

    public void setDisablePreview(boolean disablePreview) {
        this.disablePreview = disablePreview;
    }

    /** When set, opening a camera that is already open keeps it instead of opening it twice. */
    public void setCheckCameraOpenOverlap(boolean checkCameraOpenOverlap) {
        this.checkCameraOpenOverlap = checkCameraOpenOverlap;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }

    public void openCamera(int index) {
        if (checkCameraOpenOverlap && cameraHelper.isOpened() && cameraHelper.getCameraIndex() == index)
            return;
        release();
        Camera camera = Camera.open(index);
        cameraHelper.setCamera(camera, index);
        if (preview != null)
            preview.setCamera(camera);
        stopFlag = false;
        EventBus.getInstance().post(new CameraOpenedEvent());
    }

    /** Opens the camera at the index again; a picture size, when given, is set on it. */
    public void changeCameraRatio(int index, Camera.Size pictureSize) {
        checkCameraOpenOverlap = false;
        openCamera(index);
        if (pictureSize != null) {
            Camera camera = cameraHelper.getCamera();
            Camera.Parameters params = camera.getParameters();
            params.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(params);
        }
    }

    public boolean startPreview() {
        Camera camera = cameraHelper.getCamera();
        if (camera == null || stopFlag)
            return false;
        if (!disablePreview)
            camera.startPreview();
        previewing = true;
        if (handler != null)
            handler.sendEmptyMessage(MSG_PREVIEW_STARTED);
        return true;
    }

    public void stopPreview() {
        Camera camera = cameraHelper.getCamera();
        if (camera != null)
            camera.stopPreview();
        previewing = false;
    }

    public void restartPreview() {
        stopPreview();
        startPreview();
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Takes a picture: the shutter fires, then the callback gets the JPEG at the picture size. As a
     * phone's, the sensors lie turned (the back one 90 degrees, the front one 270), so the JPEG
     * holds the scene turned back by that much.
     */
    public void capture(ShutterMode shutterMode, Camera.PictureCallback callback) {
        Camera camera = cameraHelper.getCamera();
        Camera.Size size = camera.getParameters().getPictureSize();
        if (shutterMode != null)
            shutterMode.onShutter();
        Bitmap upright = frame(size.height, size.width);
        Matrix turn = new Matrix();
        turn.postRotate(cameraHelper.isFrontCamera() ? 90 : 270);
        Bitmap frame = Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), turn, true);
        upright.recycle();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        frame.recycle();
        callback.onPictureTaken(jpeg.toByteArray(), camera);
    }

    /** Takes the current preview frame without the shutter sound. */
    public void captureMuteMode(ShutterMode shutterMode, boolean isVideoMode, int theme, boolean isFront, boolean mute) {
        if (shutterMode != null && !mute)
            shutterMode.onShutter();
        Bitmap frame = previewFrame();
        listener.onMuteCapture(frame, frame.copy(Bitmap.Config.ARGB_8888, true));
    }

    /** Takes the current preview frame as the next collage cell. */
    public void captureMuteModeColl(CameraListener target, int orientation, boolean snapBack, boolean saveOriginal) {
        Bitmap frame = previewFrame();
        target.onCollageCapture(frame, frame.copy(Bitmap.Config.ARGB_8888, true));
    }

    public void onStop() {
        stopPreview();
    }

    public void release() {
        Camera camera = cameraHelper.getCamera();
        if (camera != null) {
            stopPreview();
            camera.release();
        }
        if (preview != null)
            preview.setCamera(null);
        cameraHelper.setCamera(null, cameraHelper.getCameraIndex());
    }

    /** A device reads the preview's frame off its surface: the preview's size, as the screen shows it. */
    private Bitmap previewFrame() {
        if (preview != null && preview.getWidth() > 0 && preview.getHeight() > 0)
            return frame(preview.getWidth(), preview.getHeight());
        Camera.Size size = cameraHelper.getPreviewSize();
        return frame(size.width, size.height);
    }

    private static Bitmap frame(int width, int height) {
        String source = System.getProperty(SOURCE_PROPERTY);
        Bitmap image = source == null ? null : BitmapFactory.decodeFile(source);
        if (image == null) {
            Bitmap plain = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            plain.eraseColor(Color.GRAY);
            return plain;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
        if (scaled != image)
            image.recycle();
        return scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
    }
}

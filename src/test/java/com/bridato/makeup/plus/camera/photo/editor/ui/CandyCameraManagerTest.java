/*
 * Robolectric test of CandyCameraManager on shadow cameras. It registers a back camera and a front
 * camera, opens the camera the helper picks, and checks the events that follow. Both the event bus
 * and the manager's handler write into the same list, so later assertions read results by their
 * position in it. Then it captures a full JPEG and a preview-sized mute capture and compares their
 * sizes with the camera's picture and preview sizes.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;

import com.elvaren.android.engine.view.CameraController;
import com.elvaren.android.engine.view.event.CameraOpenedEvent;
import com.elvaren.base.util.EventBus;
import com.elvaren.base.util.UiHandler;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CandyCameraManagerTest {

    /**
     * One list, filled in arrival order by the event bus, the handler and the capture callbacks;
     * indexes 0 to 3 depend on that order.
     */
    private final List<Object> received = new ArrayList<>();

    private final CameraController.CameraListener listener = new CameraController.CameraListener() {
        @Override
        public boolean onMuteCapture(Bitmap data, Bitmap last) {
            // Records the mute frame's width and height and the last frame's width, for comparison
            // with the preview size.
            received.add(new int[]{data.getWidth(), data.getHeight(), last.getWidth()});
            return true;
        }

        @Override
        public boolean onCollageCapture(Bitmap data, Bitmap last) {
            return true;
        }
    };

    @Test
    public void opensTheCameraAndCapturesAJpegOfThePictureSize() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Index 0 gets default info and index 1 is the front camera, so isFrontCamera shows which
        // one the helper chose.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        // The subscription puts CameraOpenedEvent objects into the same list as the handler's
        // message codes.
        Disposable opened = EventBus.getInstance().subscribe(CameraOpenedEvent.class, received::add);

        CandyCameraManager manager = new CandyCameraManager(listener, 1);
        manager.setHandler(new UiHandler(msg -> received.add(msg.what)));
        manager.openCamera(manager.getCameraHelper().getCameraIndex());
        assertTrue(manager.getCameraHelper().isFrontCamera());
        assertEquals(8, manager.getCameraHelper().getOrientation());
        assertTrue(manager.startPreview());
        // The event and the handler message are both posted, so nothing reaches the list until the
        // main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(received.get(0) instanceof CameraOpenedEvent);
        // The handler's message code arrives after the opened event.
        assertEquals(807, received.get(1));
        // Disposing here keeps later events out of the list, so the capture results stay at
        // indexes 2 and 3.
        opened.dispose();

        List<String> shutter = new ArrayList<>();
        Camera.Size size = manager.getCameraHelper().getCamera().getParameters().getPictureSize();
        // The test expects the shutter and picture callbacks to run before capture returns.
        manager.capture(() -> shutter.add("shutter"), (data, camera) -> {
            Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
            received.add(new int[]{picture.getWidth(), picture.getHeight()});
        });
        assertEquals(1, shutter.size());
        // The decoded JPEG must have exactly the size set in the camera parameters.
        assertArrayEquals(new int[]{size.width, size.height}, (int[]) received.get(2));

        Camera.Size preview = manager.getCameraHelper().getPreviewSize();
        manager.captureMuteMode(null, false, 0, true, true);
        // Both the mute frame and the last frame have the preview width.
        assertArrayEquals(new int[]{preview.width, preview.height, preview.width}, (int[]) received.get(3));
    }
}

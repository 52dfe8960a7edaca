package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.changed;
import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.drag;
import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.saved;
import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.show;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;

import com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews;
import com.bridato.makeup.plus.camera.photo.editor.ui.BlurImageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.BulgeEyeView;
import com.bridato.makeup.plus.camera.photo.editor.ui.DarkCircleView;
import com.bridato.makeup.plus.camera.photo.editor.ui.FaceLiftView;
import com.bridato.makeup.plus.camera.photo.editor.ui.NoseLiftView;
import com.bridato.makeup.plus.camera.photo.editor.ui.SmileView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The retouch tools' work on a picture: the views the tools show, with the tool's calls, and auto
 * beauty's processor as its tool drives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyToolsTest {

    private static final int SIZE = 200;
    // the face drawn on the test picture
    private static final Rect FACE = new Rect(50, 30, 150, 170);

    private final List<String> heard = new ArrayList<>();
    private AppCompatActivity activity;

    private final BeautyCallback tool = RetouchViews.recordingTool(heard);

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** A dark picture with a striped skin-coloured face, dark eyes and a mouth. */
    private static Bitmap face() {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff202030);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int y = FACE.top; y < FACE.bottom; y += 6) {
            paint.setColor((y / 6) % 2 == 0 ? 0xffe0ac90 : 0xffc8967a);
            canvas.drawRect(FACE.left, y, FACE.right, Math.min(FACE.bottom, y + 6), paint);
        }
        paint.setColor(0xff302020);
        canvas.drawCircle(80, 86, 6, paint);
        canvas.drawCircle(120, 86, 6, paint);
        canvas.drawRect(85, 136, 115, 140, paint);
        return bitmap;
    }





    @Test
    public void autoBeautyRetouchesTheFaceOnlyAndFindsNoFaceWhereThereIsNone() {
        Bitmap picture = face();
        FaceDetectorWrapper detector = new FaceDetectorWrapper(new FaceDetector.Builder(activity)
                .setTrackingEnabled(true).setLandmarkType(FaceDetector.ALL_LANDMARKS).build());
        SparseArray<Face> faces = detector.detect(new Frame.Builder().setBitmap(picture).build());
        assertEquals(1, faces.size());

        BeautyProcessor processor = new BeautyProcessor(activity);
        processor.setup(picture, 100, 100, 100, () -> heard.add("processed"));
        processor.setFaceParams(new FaceBeautyParams(faces.valueAt(0), picture, null));
        processor.setBigEye(80, false);
        processor.setFaceLift(80, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("processed"), heard);
        Rect retouched = changed(picture, processor.getResultBitmap());
        assertFalse(retouched.isEmpty());
        Rect nearFace = new Rect(FACE);
        nearFace.inset(-30, -30);
        assertTrue(nearFace.contains(retouched));

        Bitmap full = Bitmap.createScaledBitmap(picture, SIZE * 2, SIZE * 2, true);
        Bitmap fullResult = processor.applyTo(full).blockingGet();
        assertEquals(SIZE * 2, fullResult.getWidth());
        assertFalse(changed(full, fullResult).isEmpty());

        Bitmap noFace = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        noFace.eraseColor(0xff3060c0);
        assertEquals(0, detector.detect(new Frame.Builder().setBitmap(noFace).build()).size());
    }

    @Test
    public void blemishAndDarkCircleBrushesChangeOnlyTheirStrokeWithUndoAndRedo() {
        Bitmap picture = face();
        BlurImageView blemish = show(activity, new BlurImageView(activity, null), SIZE);
        List<Boolean> processing = new ArrayList<>();
        blemish.setData(picture, new int[]{SIZE, SIZE}, null, tool, processing::add);
        blemish.setBubbleSize(10);
        drag(blemish, 100, 60, 100, 80);
        Bitmap healed = saved(blemish, picture);
        Rect stroke = changed(picture, healed);
        assertFalse(stroke.isEmpty());
        float radius = 5 * activity.getResources().getDisplayMetrics().density;
        assertTrue(new Rect((int) (100 - radius - 1), (int) (60 - radius - 1), (int) (100 + radius + 1), (int) (80 + radius + 1)).contains(stroke));
        assertEquals(List.of(true, false), processing);
        assertEquals(List.of("ready", "undo state"), heard);

        assertTrue(blemish.isUndo());
        blemish.undo();
        assertTrue(changed(picture, saved(blemish, picture)).isEmpty());
        blemish.redo();
        assertTrue(changed(healed, saved(blemish, picture)).isEmpty());

        DarkCircleView darkCircle = show(activity, new DarkCircleView(activity, null), SIZE);
        darkCircle.setData(picture, new int[]{SIZE, SIZE}, null, tool);
        darkCircle.setProgress(10);
        drag(darkCircle, 80, 100, 120, 100);
        Bitmap lighter = saved(darkCircle, picture);
        assertTrue(Color.red(lighter.getPixel(100, 100)) > Color.red(picture.getPixel(100, 100)));
        assertEquals(picture.getPixel(100, 140), lighter.getPixel(100, 140));
    }

    @Test
    public void eyeNoseSmileAndFaceLiftChangeThePictureNearTheirLandmarks() {
        Bitmap picture = face();
        BulgeEyeView eyes = show(activity, new BulgeEyeView(activity, null), SIZE);
        eyes.setData(picture, new int[]{SIZE, SIZE}, null, tool);
        eyes.processBulgeEye(80);
        assertEquals(List.of("ready", "done"), heard);
        Bitmap bigger = saved(eyes, picture);
        assertNotSame(picture, bigger);
        assertEquals(SIZE, bigger.getWidth());
        Rect eyeChange = changed(picture, bigger);
        assertTrue(new Rect(50, 50, 150, 125).contains(eyeChange));

        NoseLiftView nose = show(activity, new NoseLiftView(activity, null), SIZE);
        nose.setData(picture, new int[]{SIZE, SIZE}, 100, null, tool);
        nose.setProgress(80);
        Rect noseChange = changed(picture, saved(nose, picture));
        assertFalse(noseChange.isEmpty());
        assertTrue(noseChange.contains(100, 116));

        SmileView smile = show(activity, new SmileView(activity, null), SIZE);
        smile.setData(picture, new int[]{SIZE, SIZE}, 100, null, tool);
        smile.setProgress(80);
        Rect smileChange = changed(picture, saved(smile, picture));
        assertTrue(smileChange.top > 100 && !smileChange.isEmpty());

        FaceLiftView lift = show(activity, new FaceLiftView(activity, null), SIZE);
        lift.setData(picture, new int[]{SIZE, SIZE}, 100, null, false, tool);
        lift.setProgress(80);
        Rect jaw = changed(picture, saved(lift, picture));
        assertTrue(jaw.top > 80 && !jaw.isEmpty());
        Bitmap full = Bitmap.createScaledBitmap(picture, SIZE * 2, SIZE * 2, true);
        assertEquals(SIZE * 2, saved(lift, full).getHeight());
    }

    @Test
    public void liquifyPushesThePixelsAlongTheDrag() {
        Bitmap picture = face();
        FaceLiftView liquify = show(activity, new FaceLiftView(activity, null), SIZE);
        liquify.setData(picture, new int[]{SIZE, SIZE}, 100, null, true, tool);
        assertTrue(liquify.getStatus());
        // the dark mouth line (y 136..139) dragged down by 20 pixels
        assertTrue(Color.red(picture.getPixel(100, 157)) > 150);
        drag(liquify, 100, 138, 100, 158);
        Bitmap pushed = saved(liquify, picture);
        assertTrue(Color.red(pushed.getPixel(100, 157)) < 100);
        assertTrue(Color.red(pushed.getPixel(100, 138)) > 150);
        assertEquals(picture.getPixel(20, 20), pushed.getPixel(20, 20));
        assertTrue(liquify.isUndo());
    }
}

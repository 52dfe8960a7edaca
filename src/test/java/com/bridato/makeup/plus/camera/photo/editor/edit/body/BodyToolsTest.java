package com.bridato.makeup.plus.camera.photo.editor.edit.body;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.AbsItem;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyAdapter;
import com.bridato.makeup.plus.camera.photo.editor.edit.beauty.BeautyCallback;
import com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews;
import com.bridato.makeup.plus.camera.photo.editor.ui.BulgeBreastView;
import com.bridato.makeup.plus.camera.photo.editor.ui.MosaicImageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.PelvisView;
import com.bridato.makeup.plus.camera.photo.editor.ui.SkintoneView;
import com.bridato.makeup.plus.camera.photo.editor.ui.SpringImageView;
import com.bridato.makeup.plus.camera.photo.editor.ui.WaistView;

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
 * The body tools' views with the calls their tools make.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyToolsTest {

    private static final int SIZE = 200;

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

    /** Vertical stripes, one colour every 5 columns, so any move of pixels shows. */
    private static Bitmap body() {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int x = 0; x < SIZE; x += 5) {
            paint.setColor((x / 5) % 2 == 0 ? 0xffd09070 : 0xff704030);
            canvas.drawRect(x, 0, x + 5, SIZE, paint);
        }
        return bitmap;
    }





    @Test
    public void breastHipsAndWaistWarpTheirAreasAndApplyAtTheInputSize() {
        Bitmap picture = body();
        BulgeBreastView breast = show(activity, new BulgeBreastView(activity, null), SIZE);
        breast.setData(picture, new int[]{SIZE, SIZE}, null, tool);
        breast.processBulgeBreast(80);
        assertEquals(List.of("done"), heard);
        Rect chest = changed(picture, saved(breast, picture));
        assertTrue(new Rect(40, 55, 160, 125).contains(chest) && !chest.isEmpty());
        assertTrue(breast.isUndo());
        breast.undo();
        assertTrue(changed(picture, saved(breast, picture)).isEmpty());

        PelvisView hips = show(activity, new PelvisView(activity, null), SIZE);
        hips.setData(picture, new int[]{SIZE, SIZE}, 100, tool);
        hips.setProgress(80);
        Rect hipBand = changed(picture, saved(hips, picture));
        assertTrue(hipBand.top >= 110 && hipBand.bottom <= 151 && !hipBand.isEmpty());

        WaistView waist = show(activity, new WaistView(activity, null), SIZE);
        waist.setData(picture, new int[]{SIZE, SIZE}, 100, tool);
        waist.setProgress(80);
        Bitmap full = Bitmap.createScaledBitmap(picture, SIZE * 2, SIZE * 2, true);
        Bitmap applied = saved(waist, full);
        assertEquals(SIZE * 2, applied.getWidth());
        assertEquals(SIZE * 2, applied.getHeight());
        Rect waistBand = changed(picture, saved(waist, picture));
        assertTrue(waistBand.top >= 80 && waistBand.bottom <= 111 && !waistBand.isEmpty());
    }

    @Test
    public void skinToneDarkensOrWhitensUnderTheBrushAndTheEraserTakesItBack() {
        Bitmap picture = body();
        SkintoneView skintone = show(activity, new SkintoneView(activity, null), SIZE);
        skintone.setData(picture, new int[]{SIZE, SIZE}, null, tool);
        skintone.setProgress(20);
        drag(skintone, 100, 50, 100, 60);
        Bitmap darker = saved(skintone, picture);
        assertTrue(Color.red(darker.getPixel(100, 55)) < Color.red(picture.getPixel(100, 55)));
        assertEquals(picture.getPixel(100, 150), darker.getPixel(100, 150));

        skintone.setWhiteningMode(true);
        drag(skintone, 100, 150, 100, 150);
        assertTrue(Color.red(saved(skintone, picture).getPixel(100, 150)) > Color.red(picture.getPixel(100, 150)));

        skintone.setEraserMode(true);
        drag(skintone, 100, 50, 100, 60);
        assertEquals(picture.getPixel(100, 55), saved(skintone, picture).getPixel(100, 55));
    }

    @Test
    public void heightStretchesTheBandAndKeepsTheRowsOutsideIt() {
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                picture.setPixel(x, y, Color.rgb(y, 255 - y, 128));
        SpringImageView spring = show(activity, new SpringImageView(activity, null), SIZE);
        spring.setData(picture, 10, new int[]{SIZE, SIZE}, 0, 0, null, tool);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sized 200x200"), heard);
        spring.setPosition(50, 90, 10);
        spring.initSpring(50);
        spring.afterMove();

        Bitmap taller = saved(spring, picture);
        assertEquals(SIZE + 20, taller.getHeight());
        assertEquals(picture.getPixel(30, 40), taller.getPixel(30, 40));
        assertEquals(picture.getPixel(30, 150), taller.getPixel(30, 170));
        assertTrue(spring.isUndo());
    }

    @Test
    public void mosaicPixelatesOnlyUnderTheBrushAndUndoRestores() {
        Bitmap picture = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < SIZE; y++)
            for (int x = 0; x < SIZE; x++)
                picture.setPixel(x, y, Color.rgb((x * 7) % 256, (y * 5) % 256, 0));
        MosaicImageView mosaic = show(activity, new MosaicImageView(activity, null), SIZE);
        List<Boolean> share = new ArrayList<>();
        mosaic.setData(picture, new int[]{SIZE, SIZE}, null, tool, share::add);
        mosaic.setBubbleSize(30);
        drag(mosaic, 100, 100, 100, 100);
        Bitmap pixelated = saved(mosaic, picture);
        Rect brushed = changed(picture, pixelated);
        assertFalse(brushed.isEmpty());
        assertTrue(new Rect(84, 84, 116, 116).contains(brushed));
        // neighbours in one block of the grid now share a colour
        assertEquals(7, Math.abs(Color.red(picture.getPixel(101, 100)) - Color.red(picture.getPixel(100, 100))));
        assertTrue(Math.abs(Color.red(pixelated.getPixel(101, 100)) - Color.red(pixelated.getPixel(100, 100))) <= 1);
        assertEquals(List.of(false, true), share);

        mosaic.undo();
        assertTrue(changed(picture, saved(mosaic, picture)).isEmpty());
    }

    @Test
    public void anOverlayIsLaidOnAtItsOpacityAndALockedOneWaitsForItsPreference() {
        Bitmap picture = body();
        ControllerView controller = show(activity, new ControllerView(activity, null), SIZE);
        controller.setup(picture, new int[]{SIZE, SIZE}, tool);
        List<AbsItem> items = new ArrayList<>();
        items.add(new AbsItem(R.drawable.thumb_abs_male_01, R.drawable.abs_male_01));
        items.add(new AbsItem(R.drawable.thumb_abs_male_02, R.drawable.abs_male_02));
        List<String> asked = new ArrayList<>();
        // as the abs tool answers its list
        BeautyAdapter adapter = new BeautyAdapter(activity, items, "MALE", new BeautyAdapter.Callback() {
            @Override
            public boolean onThumbSelected(int position) {
                controller.setResource(position > 0 ? items.get(position - 1).getImageResource() : -1);
                return true;
            }

            @Override
            public void dismissIfNotReadyOnView() {
                asked.add("edit panel");
            }

            @Override
            public void downloadItem(int position) {
                asked.add("download " + position);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        ((android.view.ViewGroup) controller.getParent()).addView(list, new android.widget.FrameLayout.LayoutParams(SIZE, 60));
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        controller.setAbsAlpha(50);
        Bitmap full = Bitmap.createScaledBitmap(picture, SIZE * 2, SIZE * 2, true);
        Bitmap withOverlay = controller.renderBitmap(full);
        Rect laid = changed(full, withOverlay);
        assertTrue(new Rect(SIZE - SIZE * 4 / 10 - 2, 0, SIZE + SIZE * 4 / 10 + 2, SIZE * 2).contains(laid) && !laid.isEmpty());
        assertEquals(SIZE * 2, withOverlay.getWidth());

        // the second item is locked: it asks for its download until its preference is set
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(List.of("download 2"), asked);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("MALElock2", false).commit();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(List.of("download 2", "edit panel"), asked);
    }
}

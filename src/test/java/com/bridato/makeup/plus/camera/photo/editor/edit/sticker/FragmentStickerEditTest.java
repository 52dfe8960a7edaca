/*
 * Robolectric tests of the sticker picker as the editor embeds it. `setUp` builds an activity
 * holding a 300 by 400 sticker layer and a panel with the `frame_filter` id, and sets the app's
 * static screen and display sizes to match. Tests add the picker to that panel, tap package and
 * sticker list items, and send synthetic one- or two-finger events to the `PhotoSortView` the
 * picker puts in the layer. Results are read through sticker counts, saved preferences and the
 * opaque bounds `drawSortView` paints. The first test also checks that the recent-stickers list
 * caps at fifteen.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.elvaren.android.sticker.base.PhotoSortView;
import com.elvaren.android.sticker.base.StickerHost;
import com.elvaren.android.sticker.manager.StickerManager;
import com.elvaren.android.sticker.model.ExpackSticker;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentStickerEditTest {

    private static final int WIDTH = 300;
    private static final int HEIGHT = 400;

    private AppCompatActivity activity;
    private FrameLayout stickerLayer;

    @Before
    public void setUp() {
        // Static state, so it is set to -1 again before every test to start each from the same
        // value.
        StickerManager.setLoadedCount(-1);
        // Both sizes equal the sticker layer's, so touch coordinates and drawn positions share one
        // scale.
        AppSettings.screenSize = new Point(WIDTH, HEIGHT);
        AppSettings.displaySize = new Point(WIDTH, HEIGHT);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        stickerLayer = new FrameLayout(activity);
        stickerLayer.setId(View.generateViewId());
        // The layer gets an exact WIDTH by HEIGHT size; the centre checks below expect (150, 200)
        // as its middle.
        root.addView(stickerLayer, new FrameLayout.LayoutParams(WIDTH, HEIGHT));
        FrameLayout panel = new FrameLayout(activity);
        // The picker is added into this panel, and its lists are later found by id through the
        // activity.
        panel.setId(R.id.frame_filter);
        root.addView(panel);
        activity.setContentView(root);
    }

    /** Opens the picker as the editor does: sized, over the sticker layer, with a host. */
    private FragmentStickerEdit openPicker() {
        FragmentStickerEdit picker = new FragmentStickerEdit();
        picker.setSize(WIDTH, HEIGHT);
        picker.setContainer(stickerLayer);
        // A host with no overrides.
        picker.setHost(new StickerHost() {
        });
        // commitNow plus a main-looper idle leaves the picker's views built and its lists laid out
        // before a test taps them.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_filter, picker, "frag_sticker").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private void tap(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // Scrolling and idling first makes the item's view holder exist;
        // `findViewHolderForAdapterPosition` gives none for positions not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pointer ids run 0, 1 and so on in the order the points are given, and every point goes into
     * one event.
     */
    private static void touch(View view, int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // The event carries no meta or button state, precisions of 1, and zero device, edge flags,
        // source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The bounds of the drawn (non-transparent) pixels. */
    private static Rect drawn(FragmentStickerEdit picker, int width, int height) {
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws the stickers onto a fresh bitmap of the given size, which may differ from the
        // layer's, and requires `drawSortView` to report success.
        assertTrue(picker.drawSortView(new Canvas(target)));
        // Starts inverted so the first opaque pixel moves the edges in; if nothing is drawn the
        // rect stays empty.
        Rect bounds = new Rect(width, height, -1, -1);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (Color.alpha(target.getPixel(x, y)) > 128)
                    bounds.union(x, y);
        return bounds;
    }

    private static void assertCenter(float x, float y, Rect bounds) {
        // Centres may be off by up to 2 px either way.
        assertEquals(x, bounds.exactCenterX(), 2);
        assertEquals(y, bounds.exactCenterY(), 2);
    }

    @Test
    public void placesMovesScalesTurnsAndDeletesAStickerAndKeepsTheRecentOnes() throws Exception {
        FragmentStickerEdit picker = openPicker();
        // Package tab 1, sticker 0: the new sticker must land at the layer's centre, (150, 200),
        // about 100 px wide.
        tap(R.id.rv_package_list, 1);
        tap(R.id.rv_sticker_list, 0);
        PhotoSortView sortView = (PhotoSortView) stickerLayer.getChildAt(0);
        assertEquals(1, sortView.getStickerCount());
        Rect placed = drawn(picker, WIDTH, HEIGHT);
        assertCenter(150, 200, placed);
        assertEquals(100, placed.width(), 2);

        touch(sortView, MotionEvent.ACTION_DOWN, new float[]{150, 200});
        // A one-finger drag by (30, 40) moves the centre to (180, 240).
        touch(sortView, MotionEvent.ACTION_MOVE, new float[]{180, 240});
        touch(sortView, MotionEvent.ACTION_UP, new float[]{180, 240});
        Rect moved = drawn(picker, WIDTH, HEIGHT);
        assertCenter(180, 240, moved);

        touch(sortView, MotionEvent.ACTION_DOWN, new float[]{150, 240});
        // A second finger joins as pointer index 1, 60 px from the first. Spreading them to 120 px
        // apart doubles the scale, so width 100 becomes 200.
        touch(sortView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{150, 240}, new float[]{210, 240});
        touch(sortView, MotionEvent.ACTION_MOVE, new float[]{120, 240}, new float[]{240, 240});
        touch(sortView, MotionEvent.ACTION_UP, new float[]{120, 240});
        assertEquals(200, drawn(picker, WIDTH, HEIGHT).width(), 3);

        // the tile pack's square grows by a factor of the square root of two when turned 45 degrees
        tap(R.id.rv_package_list, 2);
        tap(R.id.rv_sticker_list, 1);
        assertEquals(2, sortView.getStickerCount());
        touch(sortView, MotionEvent.ACTION_DOWN, new float[]{150, 200});
        touch(sortView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[]{100, 200}, new float[]{200, 200});
        // Each finger keeps about 50 px from (150, 200), but the pair turns from horizontal to 45
        // degrees: offsets of 35.4 px on both axes give a 100 px spread at that angle. The sticker
        // is turned without being scaled.
        touch(sortView, MotionEvent.ACTION_MOVE, new float[]{114.6f, 164.6f}, new float[]{185.4f, 235.4f});
        touch(sortView, MotionEvent.ACTION_UP, new float[]{114.6f, 164.6f});
        sortView.clearSelection();
        sortView.expand();
        // A tap on the centre selects the turned tile again.
        touch(sortView, MotionEvent.ACTION_DOWN, new float[]{150, 200});
        touch(sortView, MotionEvent.ACTION_UP, new float[]{150, 200});

        // the selected tile's delete handle is its (turned) upper left corner
        float half = 50f;
        touch(sortView, MotionEvent.ACTION_DOWN, new float[]{150, 200 - half * 1.4142f});
        touch(sortView, MotionEvent.ACTION_UP, new float[]{150, 200 - half * 1.4142f});
        // Tapping that handle removes the tile, leaving the first sticker.
        assertEquals(1, sortView.getStickerCount());

        // The recent list is a JSON array in the app preferences, newest first.
        JSONArray recent = new JSONArray(activity.getSharedPreferences(AppSettings.prefName, 0).getString("recentSticker", "[]"));
        assertEquals("sticker_tile_1", recent.getString(0));
        assertEquals("sticker_dot_0", recent.getString(1));

        // the recent tab keeps at most fifteen
        JSONArray many = new JSONArray();
        // Twenty distinct names are written, more than the cap.
        for (int i = 0; i < 20; i++)
            many.put("sticker_dot_" + (i % 4) + "_" + i);
        activity.getSharedPreferences(AppSettings.prefName, 0).edit().putString("recentSticker", many.toString()).commit();
        // Removing and re-adding the picker makes it read the stored list again. Its sticker list
        // right after opening is expected to be that recent tab.
        activity.getSupportFragmentManager().beginTransaction().remove(picker).commitNow();
        openPicker();
        assertEquals(15, ((RecyclerView) activity.findViewById(R.id.rv_sticker_list)).getAdapter().getItemCount());
    }

    @Test
    public void aLockedPackOpensTheStoreAndUnlocksOnceItsAppIsInstalled() {
        FragmentStickerEdit picker = openPicker();
        RecyclerView tabs = activity.findViewById(R.id.rv_package_list);
        // Package tab 3 must use the lock layout.
        assertEquals(R.layout.line_sticker_lock, tabs.getAdapter().getItemViewType(3));

        tap(R.id.rv_package_list, 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ly_lock).getVisibility());
        // the prompt names no pack (the pack's picture shows which), so it leaves no gap for a name
        assertFalse(((android.widget.TextView) activity.findViewById(R.id.tv_lock)).getText().toString().contains("  "));
        activity.findViewById(R.id.tv_lock).performClick();
        // The lock text's click must start a store activity for a result; the test reads the
        // intent it recorded.
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("market://details?id=com.filters.motion.live.face.sticker.stickers1", store.getDataString());

        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.filters.motion.live.face.sticker.stickers1";
        // Installs the companion app on the shadow package manager, then delivers the result by
        // hand with the request code the test passes.
        shadowOf(activity.getPackageManager()).installPackage(companion);
        picker.onActivityResult(8773, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Entry 2 of `StickerManager` backs tab 3 here; it must turn into an `ExpackSticker` and
        // its tab unlock, while tab 4 stays locked.
        assertTrue(StickerManager.getStickers().get(2) instanceof ExpackSticker);
        assertEquals(R.layout.line_sticker_unlock, tabs.getAdapter().getItemViewType(3));
        assertEquals(R.layout.line_sticker_lock, tabs.getAdapter().getItemViewType(4));
    }

    @Test
    public void stickersLandAtThePicturesScaleAndPlace() {
        FragmentStickerEdit picker = openPicker();
        tap(R.id.rv_package_list, 1);
        tap(R.id.rv_sticker_list, 2);
        PhotoSortView sortView = (PhotoSortView) stickerLayer.getChildAt(0);
        touch(sortView, MotionEvent.ACTION_DOWN, new float[]{150, 200});
        // Dragged from the layer's centre to (100, 120).
        touch(sortView, MotionEvent.ACTION_MOVE, new float[]{100, 120});
        touch(sortView, MotionEvent.ACTION_UP, new float[]{100, 120});

        // a picture twice the size of the layer gets the sticker at twice the place and size
        Rect onPicture = drawn(picker, WIDTH * 2, HEIGHT * 2);
        assertCenter(200, 240, onPicture);
        assertEquals(200, onPicture.width(), 3);
        assertFalse(onPicture.isEmpty());
    }

    @Test
    public void aPickerShownAgainDoesNotCloseAndOneMadeAgainShowsItsLists() {
        FragmentStickerEdit picker = openPicker();
        java.util.List<String> heard = new java.util.ArrayList<>();
        // Swaps in a host that records each `onCloseStarted` call.
        picker.setHost(new StickerHost() {
            @Override
            public void onCloseStarted() {
                heard.add("closing");
            }
        });
        // Starts closing the sort view, then waits a second for timed work to run.
        picker.removeSortView();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Hiding and showing must not start a second close, so exactly one "closing" is expected.
        activity.getSupportFragmentManager().beginTransaction().hide(picker).commitNow();
        activity.getSupportFragmentManager().beginTransaction().show(picker).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(java.util.List.of("closing"), heard);

        // Detach and attach rebuild the picker's view; the package list must be filled again.
        activity.getSupportFragmentManager().beginTransaction().detach(picker).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(picker).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RecyclerView) activity.findViewById(R.id.rv_package_list)).getChildCount() > 0);

        // the camera's picker, taken off and put back by its own steps
        activity.getSupportFragmentManager().beginTransaction().remove(picker).commitNow();
        FragmentSticker cameraPicker = FragmentSticker.newInstance(true, false);
        cameraPicker.setSize(WIDTH, HEIGHT);
        cameraPicker.setContainer(stickerLayer);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_filter, cameraPicker).commitNow();
        // The camera picker uses its own `detachSelf` and `attachSelf`; after both, the package
        // list must again have items.
        cameraPicker.detachSelf();
        shadowOf(Looper.getMainLooper()).idle();
        cameraPicker.attachSelf();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RecyclerView) activity.findViewById(R.id.rv_package_list)).getChildCount() > 0);
    }
}

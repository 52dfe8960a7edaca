/*
 * Opens the editor through EditorHost with a generated picture, as an outside app does, and works
 * its jobs by clicking buttons and moving sliders. The jobs are menus, crop, rotate, tilt, adjust,
 * filters, stickers, date stamps, cancel, back, save, overwrite, share and compare. Results are
 * read from the picture the host exposes, from files written to disk, or from the result the
 * activity hands back to its caller. Each test keeps its host in a field so tearDown can close it
 * whether the test passed or failed. Native graphics mode makes drawing, compression and decoding
 * give real pixels that can be compared.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.changed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.elvaren.base.ui.StartPointSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The image editor's jobs, with the editor opened as another app opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    /**
     * Null until a test opens the editor; a test that fails before opening it leaves it null,
     * which tearDown checks.
     */
    private EditorHost host;

    @After
    public void tearDown() {
        // close resets the RxJava scheduler hooks that open installed, so the next test starts
        // with the default schedulers.
        if (host != null)
            host.close();
    }

    /** 300 x 200, a different colour in each column band, so crops, turns and tilts show. */
    private static Bitmap wide() {
        // Red rises with x, green with y, and blue stays at 0x40. For example, pixel (150, 100)
        // gets red 150*255/300 = 127 and green 100*255/200 = 127, giving 0xff7f7f40. Because the
        // width of 300 exceeds the height of 200, a square crop is 200 x 200.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 300; x++)
                bitmap.setPixel(x, y, 0xff000000 | (x * 255 / 300) << 16 | (y * 255 / 200) << 8 | 0x40);
        return bitmap;
    }

    @Test
    public void opensThePictureWithItsEditBeautyAndBodyMenus() throws Exception {
        // open writes the bitmap, sends it and runs the looper, so picture() already holds the
        // decoded image.
        host = EditorHost.open(wide());
        assertEquals(300, host.picture().getWidth());
        assertEquals(200, host.picture().getHeight());
        // the edit menu shows first; the beauty menu replaces it
        assertEquals(View.VISIBLE, host.view(R.id.layout_edit).getVisibility());
        host.click(R.id.btn_edit_beauty);
        assertEquals(View.VISIBLE, host.view(R.id.layout_edit_beauty).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.btn_facelift).getVisibility());
    }

    @Test
    public void cropToASquareAndRotateChangeTheSizeAndTiltChangesThePixels() throws Exception {
        host = EditorHost.open(wide());
        // A menu button of 0 means no menu is clicked first; crop sits on the edit menu that shows
        // at start.
        Fragment crop = host.openTool(0, R.id.btn_crop, "frag_crop");
        // The 1:1 ratio on a 300 x 200 picture leaves the 200 x 200 square that the next checks
        // expect.
        crop.getView().findViewById(R.id.btn_ratio_insta_1x1).performClick();
        host.idle();
        // confirm clicks the check up to three times until the tool is gone, so a guide shown on
        // first use is cleared on the way.
        host.confirm("frag_crop");
        assertNull(host.tool("frag_crop"));
        assertEquals(200, host.picture().getWidth());
        assertEquals(200, host.picture().getHeight());

        // A copy keeps the pixels as they are now, so they can be compared after the turn.
        Bitmap square = host.picture().copy(Bitmap.Config.ARGB_8888, false);
        Fragment rotate = host.openTool(0, R.id.btn_rotate, "frag_rotate");
        rotate.getView().findViewById(R.id.btn_rotate_cw).performClick();
        host.idle();
        // A clockwise quarter turn of the 200-pixel square maps (x, y) to (199 - y, x), so source
        // pixel (0, 150) lands at (49, 0), which the next check compares.
        host.confirm("frag_rotate");
        // a quarter turn clockwise: the left column is now the top row
        assertEquals(square.getPixel(0, 150), host.picture().getPixel(49, 0));
        // the tool's title goes with it
        assertFalse(host.view(R.id.tv_beauty_title).isShown());

        // The turned pixels are kept so the tilt can be judged against them.
        Bitmap turned = host.picture().copy(Bitmap.Config.ARGB_8888, false);
        Fragment tilt = host.openTool(0, R.id.btn_edit_tilt, "frag_tilt");
        StartPointSeekBar slider = tilt.getView().findViewById(R.id.sb_value);
        slider.setValue(40, true);
        host.idle();
        host.confirm("frag_tilt");
        // changed gives the bounding rectangle of the pixels that differ; an empty one would mean
        // the tilt left the picture as it was.
        assertFalse(changed(turned, host.picture()).isEmpty());
    }

    /** Turns the picture a quarter, so that there is something to save. */
    private void turn() {
        // Each save test needs an unsaved edit first; one quarter turn through the rotate tool's
        // own button gives one.
        Fragment rotate = host.openTool(0, R.id.btn_rotate, "frag_rotate");
        rotate.getView().findViewById(R.id.btn_rotate_cw).performClick();
        host.idle();
        host.confirm("frag_rotate");
    }

    @Test
    public void adjustGoesThroughTheEngineFilterAndConfirmMakesANewPicture() throws Exception {
        host = EditorHost.open(wide());
        // The reference is kept, not a copy, because the check below is that confirm puts a
        // different bitmap object in place.
        Bitmap before = host.picture();
        Fragment adjust = host.openTool(0, R.id.btn_color_setting, "frag_adjust");
        ((StartPointSeekBar) adjust.getView().findViewById(R.id.sb_brightness)).setValue(40, true);
        host.idle();
        // Before anything is confirmed, the slider value of 40 is read back as 0.4 from the
        // brightness value of the first filter on the surface's shader.
        com.elvaren.android.engine.filter.AdjustFilter pass = (com.elvaren.android.engine.filter.AdjustFilter)
                ((com.elvaren.android.engine.view.GLTextureBase) host.view(R.id.surfaceView)).getShader().getFilters().get(0);
        assertEquals(0.4f, pass.getValue(com.elvaren.android.engine.filter.AdjustFilter.Type.BRIGHTENESS), 0.001f);
        host.confirm("frag_adjust");
        // Identity, not pixels: confirm must replace the picture object.
        assertTrue("a new picture", host.picture() != before);
        assertEquals(300, host.picture().getWidth());
    }

    @Test
    public void cancelLeavesThePictureAndBackWithChangesAsksFirst() throws Exception {
        // The eye tool works on a face, so the face picture is used here.
        host = EditorHost.open(EditorHost.face());
        Bitmap before = host.picture().copy(Bitmap.Config.ARGB_8888, false);
        Fragment eye = host.openTool(R.id.btn_edit_beauty, R.id.btn_bulge_eye, "frag_eye");
        // slide calls the listener's start, progress and stop in the order a finger drag does.
        host.slide(eye.getView().findViewById(R.id.sb_value), 80);
        host.click(R.id.btn_edit_ok);    // the first use shows a guide; the check dismisses it
        // Cancel closes the eye tool, and the picture must match the copy pixel for pixel, so the
        // slider's change was dropped.
        host.click(R.id.btn_edit_cancel);
        assertNull(host.tool("frag_eye"));
        assertTrue(changed(before, host.picture()).isEmpty());

        // nothing changed: back closes the open menu, then leaves
        for (int i = 0; i < 3 && !host.activity.isFinishing(); i++) {
            // The loop is capped at three presses, so a test whose activity never finishes still
            // ends.
            host.activity.onBackPressed();
            host.idle();
        }
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backWithChangesAsksBeforeDroppingThem() throws Exception {
        host = EditorHost.open(wide());
        // The turn leaves an unsaved change, so leaving must ask first.
        turn();
        // the first back closes the edit menu, the next asks
        for (int i = 0; i < 2; i++) {
            host.activity.onBackPressed();
            host.idle();
        }
        // Two presses have not finished the activity; the question is a snackbar fragment found
        // under its tag.
        assertFalse(host.activity.isFinishing());
        assertNotNull(host.activity.getSupportFragmentManager().findFragmentByTag(
                com.bridato.makeup.plus.camera.photo.editor.base.CandySnackbarFragment.TAG));
        // The buttons are found by their shown text; answering no drops the change and finishes
        // the activity.
        host.clickText(host.activity.getString(R.string.no));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void saveAsANewFileWritesAJpegInTheSaveFolderAndAnswersTheCaller() throws Exception {
        host = EditorHost.open(wide());
        turn();
        // Save opens a prompt whose choice buttons are then clicked by their text.
        host.click(R.id.btn_save);
        host.clickText(host.activity.getString(R.string.edit_new_file));
        // Only files named IMG_*.jpg in the save folder count, and exactly one must be there.
        java.io.File[] saved = new java.io.File(com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.videoDirectory)
                .listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        // The 300 x 200 picture, turned a quarter, is written as 200 wide and 300 high.
        assertEquals(200, written.getWidth());
        assertEquals(300, written.getHeight());
        // the app that sent the picture gets the new file
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(host.activity).getResultCode());
        assertNotNull(org.robolectric.Shadows.shadowOf(host.activity).getResultIntent().getData());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void overwriteReplacesTheSentPictureAndTheCallerGetsOk() throws Exception {
        host = EditorHost.open(wide());
        turn();
        host.click(R.id.btn_save);
        host.clickText(host.activity.getString(R.string.edit_overwrite));
        // Overwrite writes to the file that was sent; its width of 200 shows the turned picture
        // was written there.
        Bitmap written = android.graphics.BitmapFactory.decodeFile(host.file.getPath());
        assertEquals(200, written.getWidth());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(host.activity).getResultCode());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void shareSendsThePicture() throws Exception {
        host = EditorHost.open(wide());
        host.click(R.id.btn_share);
        // The share button starts an activity, and the intent it used is read back here.
        android.content.Intent send = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertTrue(send.hasExtra(android.content.Intent.EXTRA_STREAM));
    }

    /**
     * Scrolls the list to the item and runs the looper first, because
     * findViewHolderForAdapterPosition returns null for an item that is not laid out.
     */
    private void pick(Fragment fragment, int listId, int position) {
        androidx.recyclerview.widget.RecyclerView list = fragment.getView().findViewById(listId);
        list.scrollToPosition(position);
        host.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.idle();
    }

    @Test
    public void aFilterAndAStickerChangeThePicture() throws Exception {
        host = EditorHost.open(wide());
        Fragment filters = host.openTool(0, R.id.btn_edit_filter, "frag_filter");
        // After the third filter is picked, the surface's shader is no longer a single FilterBase,
        // as the next check expects.
        pick(filters, R.id.rv_filter, 2);
        com.elvaren.android.engine.filter.ShaderFilter shader =
                ((com.elvaren.android.engine.view.GLTextureBase) host.view(R.id.surfaceView)).getShader();
        assertFalse("the filter's group is on the surface", shader instanceof com.elvaren.android.engine.filter.FilterBase);
        Bitmap before = host.picture();
        host.confirm("frag_filter");
        // Confirming the filter must put a new bitmap in place of the old one.
        assertTrue(host.picture() != before);

        Bitmap plain = host.picture().copy(Bitmap.Config.ARGB_8888, false);
        Fragment stickers = host.openTool(0, R.id.btn_edit_sticker, "frag_sticker");
        // The second sticker package is picked first, then the first sticker in it.
        pick(stickers, R.id.rv_package_list, 1);
        pick(stickers, R.id.rv_sticker_list, 0);
        // one check draws the stickers in and closes the sticker tool
        host.click(R.id.btn_edit_ok);
        // The picture is 300 x 200, so its centre is (150, 100), which the changed rectangle must
        // contain.
        android.graphics.Rect sticker = changed(plain, host.picture());
        assertTrue("the new sticker is drawn in over the picture's centre",
                sticker.contains(plain.getWidth() / 2, plain.getHeight() / 2));
        assertFalse("the sticker tool is gone", stickers.isAdded());
    }

    @Test
    public void aDateStampIsBurntIntoTheSavedPicture() throws Exception {
        host = EditorHost.open(wide());
        Fragment stamps = host.openTool(0, R.id.btn_watermark, "frag_logo");
        androidx.recyclerview.widget.RecyclerView logos = stamps.getView().findViewById(R.id.rv_logo);
        // The second item in the stamp list is picked by clicking its date container, not the
        // whole item.
        logos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_date_logo_container).performClick();
        host.idle();
        host.click(R.id.btn_edit_ok);
        // After OK, the stamp stays visible over the editor's picture.
        assertEquals(View.VISIBLE, host.view(R.id.iv_date).getVisibility());
        host.click(R.id.btn_save);
        host.clickText(host.activity.getString(R.string.edit_new_file));
        java.io.File[] saved = new java.io.File(com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.videoDirectory)
                .listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        // the picture is dark red at its left; the stamp's orange stands out there
        boolean stamped = false;
        // The left third is x below 100, where the picture's red is at most 100*255/300 = 85, so
        // any red above 200 in the lower half comes from the stamp.
        for (int y = written.getHeight() / 2; y < written.getHeight() && !stamped; y++)
            for (int x = 0; x < written.getWidth() / 3 && !stamped; x++)
                stamped = android.graphics.Color.red(written.getPixel(x, y)) > 200;
        assertTrue("the stamp is in the bottom left", stamped);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void theDateStampToolShowsThePictureWithItsStampAboveTheList() throws Exception {
        // the editor's sizes are taken from this screen, not from an earlier test's
        com.bridato.makeup.plus.camera.photo.editor.home.HomeTest.forgetTheScreen();
        // The finally forgets the screen again, so this test's qualifiers do not carry over into
        // later tests in the same JVM.
        try {
            host = EditorHost.open(wide());
            Fragment stamps = host.openTool(0, R.id.btn_watermark, "frag_logo");
            androidx.recyclerview.widget.RecyclerView logos = stamps.getView().findViewById(R.id.rv_logo);
            logos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_date_logo_container).performClick();
            host.idle();
            // Window positions of four views; index 1 of each holds the top edge.
            int[] picture = new int[2], stamp = new int[2], list = new int[2], bar = new int[2];
            host.view(R.id.surfaceView).getLocationInWindow(picture);
            host.view(R.id.iv_date).getLocationInWindow(stamp);
            logos.getLocationInWindow(list);
            host.view(R.id.btn_edit_cancel).getLocationInWindow(bar);
            // The picture's top must be at or below the bottom of the top bar's cancel button.
            assertTrue("the picture lies under the top bar", picture[1] >= bar[1] + host.view(R.id.btn_edit_cancel).getHeight());
            assertTrue("the picture lies above the list", picture[1] + host.view(R.id.surfaceView).getHeight() <= list[1]);
            assertTrue("the stamp lies on the picture", stamp[1] > picture[1] && stamp[1] < list[1]);
            host.click(R.id.btn_edit_ok);
            host.view(R.id.surfaceView).getLocationInWindow(picture);
            // After OK, the picture's top must sit exactly at the bottom of the bar again.
            assertEquals("after OK the picture is back in its place", bar[1] + host.view(R.id.btn_edit_cancel).getHeight(), picture[1]);
        } finally {
            com.bridato.makeup.plus.camera.photo.editor.home.HomeTest.forgetTheScreen();
        }
    }

    /**
     * The view must already be laid out, because a zero width or height makes createBitmap throw.
     */
    private static Bitmap drawn(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shot));
        return shot;
    }

    private static void touch(View view, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        // A single event at (1, 1) in the view's own coordinates, sent straight to the view rather
        // than through the window.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void holdingCompareShowsTheOriginal() throws Exception {
        host = EditorHost.open(EditorHost.face());
        Fragment eye = host.openTool(R.id.btn_edit_beauty, R.id.btn_bulge_eye, "frag_eye");
        View view = eye.getView().findViewById(R.id.layout_eye);
        // The eye view is drawn before the slider moves, to serve as the original.
        Bitmap original = drawn(view);
        host.slide(eye.getView().findViewById(R.id.sb_value), 80);
        Bitmap edited = drawn(view);
        assertFalse(changed(original, edited).isEmpty());

        View compare = eye.getView().findViewById(R.id.btn_original);
        // Only the down event is sent before the next drawing, so the compare button is still held
        // while the view is drawn.
        touch(compare, android.view.MotionEvent.ACTION_DOWN);
        assertTrue("held: the original", changed(original, drawn(view)).isEmpty());
        touch(compare, android.view.MotionEvent.ACTION_UP);
        assertTrue("let go: the edit", changed(edited, drawn(view)).isEmpty());
    }
}

/*
 * Opens the editor on the generated face and works each face tool from the beauty menu through its
 * slider, strokes or taps, then confirms it with the check button. The tools are eye, nose, smile,
 * face lift, blemish, dark circle, liquify and auto beauty. Most checks compare the confirmed
 * picture with a copy taken at open: whether any pixels changed, whether they lie on or near the
 * face rectangle, and on which half. Tests that loop over tools open a fresh host for each tool
 * and close it at the end of each pass, while tearDown closes the last one. The guide, the balance
 * slider, the tool layout and the no-face dialog have tests of their own.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.changed;
import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.drag;
import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.edit.EditorHost;
import com.bridato.makeup.plus.camera.photo.editor.ui.BeautyImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The face tools as the editor opens them from its beauty menu: each is worked as a user does
 * and confirmed with the editor's check button, which puts its result in the editor's picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyToolsInEditorTest {

    /**
     * Set by openFace or open; tearDown closes whichever host is held last.
     */
    private EditorHost host;

    @After
    public void tearDown() {
        if (host != null)
            host.close();
    }

    /**
     * A copy keeps the pixels as they were opened, even after the editor's picture is replaced by
     * later edits.
     */
    private Bitmap openFace() throws Exception {
        host = EditorHost.open(EditorHost.face());
        return host.picture().copy(Bitmap.Config.ARGB_8888, false);
    }

    /** A press and release on a tool's button that works on touches (undo, redo). */
    private void tap(View button) {
        // The point (1, 1) lies inside any button larger than one pixel.
        tap(button, 1, 1);
    }

    /** A press and release at (x, y) in the view, as a finger does. */
    private void tap(View view, float x, float y) {
        // Up follows down 50 ms later at the same point, so the pair reads as a tap, not as a drag
        // or a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
    }

    @Test
    public void theGuideButtonPlaysTheGuideAndGoesWhenLiquifyClosesWithOkOrWithBack() throws Exception {
        openFace();
        host.openTool(R.id.btn_edit_beauty, R.id.btn_liquify, "frag_facelift");
        assertTrue(host.view(R.id.btn_guide).isShown());
        // the guide shown on first use goes with back; then a finger on the guide button plays it
        host.activity.onBackPressed();
        host.idle();
        assertFalse(host.view(R.id.ly_guide).isShown());
        // fingerTap sends the touch through the window, so it reaches whichever view lies at the
        // button's centre.
        host.fingerTap(host.view(R.id.btn_guide));
        assertTrue(host.view(R.id.tv_guide).isShown());
        host.confirm("frag_facelift");
        // Confirming liquify also hides its guide button.
        assertFalse(host.view(R.id.btn_guide).isShown());

        // The beauty menu is still open, so no menu button is clicked first.
        host.openTool(0, R.id.btn_liquify, "frag_facelift");
        // back presses the system back key up to three times until the tool is gone, so a guide
        // shown on first use is cleared first.
        host.back("frag_facelift");
        assertNull(host.tool("frag_facelift"));
        assertFalse(host.view(R.id.btn_guide).isShown());
    }

    @Test
    public void theBalanceSliderHasZeroInItsMiddleAndNegativeValuesToTheLeft() throws Exception {
        openFace();
        Fragment eye = host.openTool(R.id.btn_edit_beauty, R.id.btn_bulge_eye, "frag_eye");
        com.elvaren.base.ui.StartPointSeekBar balance = eye.getView().findViewById(R.id.sb_balance);
        // The balance slider opens at 0.
        assertEquals(0, balance.getProgress(), 0);
        // a finger at the middle of the slider, then at its left end
        float[] values = new float[2];
        // The first tap lands at the slider's middle and the second at its left end, x = 0.
        float[] xs = {balance.getWidth() / 2f, 0};
        for (int i = 0; i < 2; i++) {
            tap(balance, xs[i], balance.getHeight() / 2f);
            values[i] = (float) balance.getProgress();
        }
        // A middle of about 0 and a left end of exactly -100 show that the range runs from -100
        // upwards, with 0 at its centre.
        assertEquals(0, values[0], 1);
        assertEquals(-100, values[1], 0);
    }

    @Test
    public void theBalanceSlidersLeftEndFavoursThePicturesLeftSide() throws Exception {
        // Each row holds the tool's button id and the tag its fragment is added under.
        Object[][] tools = {{R.id.btn_bulge_eye, "frag_eye"}, {R.id.btn_smile, "frag_smile"}, {R.id.btn_facelift, "frag_facelift"}};
        for (Object[] tool : tools) {
            Bitmap before = openFace();
            Fragment fragment = host.openTool(R.id.btn_edit_beauty, (int) tool[0], (String) tool[1]);
            View balance = fragment.getView().findViewById(R.id.sb_balance);
            // A tap at x = 0 sets the balance to its left end, -100, as the test above shows.
            tap(balance, 0, balance.getHeight() / 2f);
            host.slide(fragment.getView().findViewById(R.id.sb_value), 80);
            host.confirm((String) tool[1]);
            Bitmap after = host.picture();
            int[] moved = new int[2];
            // Changed pixels are counted by half: x below 100 goes to moved[0], and the rest to
            // moved[1].
            for (int y = 0; y < EditorHost.SIZE; y++)
                for (int x = 0; x < EditorHost.SIZE; x++)
                    if (before.getPixel(x, y) != after.getPixel(x, y))
                        moved[x < EditorHost.SIZE / 2 ? 0 : 1]++;
            assertTrue(tool[1] + " left " + moved[0] + " right " + moved[1], moved[0] > moved[1]);
            // Each pass closes its host, and the next openFace opens a new one.
            host.close();
        }
    }

    @Test
    public void eyeNoseSmileAndFaceLiftSlidersChangeThePictureOnTheFace() throws Exception {
        // Each row holds the tool's button id and the tag its fragment is added under.
        Object[][] tools = {{R.id.btn_bulge_eye, "frag_eye"}, {R.id.btn_noselift, "frag_nose"},
                {R.id.btn_smile, "frag_smile"}, {R.id.btn_facelift, "frag_facelift"}};
        for (Object[] tool : tools) {
            Bitmap before = openFace();
            Fragment fragment = host.openTool(R.id.btn_edit_beauty, (int) tool[0], (String) tool[1]);
            host.slide(fragment.getView().findViewById(R.id.sb_value), 80);
            host.confirm((String) tool[1]);

            assertNull(tool[1] + " closes", host.tool((String) tool[1]));
            Bitmap after = host.picture();
            assertEquals(before.getWidth(), after.getWidth());
            assertEquals(before.getHeight(), after.getHeight());
            Rect change = changed(before, after);
            assertFalse(tool[1] + " changes the picture", change.isEmpty());
            // FACE spans (50, 30) to (150, 170), and every changed pixel must fall inside it.
            assertTrue(tool[1] + " changes it on the face: " + change, EditorHost.FACE.contains(change));
            host.close();
        }
    }

    @Test
    public void blemishAndDarkCircleStrokesChangeOnlyUnderTheBrushAndUndoRedo() throws Exception {
        // Each row holds the tool's button, its tag and the id of the retouch view that takes the
        // strokes.
        Object[][] tools = {{R.id.btn_remove_mean, "frag_blur", R.id.layout_blur}, {R.id.btn_darkcircle, "frag_darkcircle", R.id.layout_skintone}};
        for (Object[] tool : tools) {
            Bitmap before = openFace();
            Fragment fragment = host.openTool(R.id.btn_edit_beauty, (int) tool[0], (String) tool[1]);
            View view = fragment.getView().findViewById((int) tool[2]);
            // a short stroke across the left eye, in the view's coordinates
            float scale = view.getWidth() / (float) EditorHost.SIZE;
            float top = (view.getHeight() - EditorHost.SIZE * scale) / 2;
            // The stroke runs from x 70 to 90 along y 86, across the left eye drawn at (80, 86).
            drag(view, 70 * scale, top + 86 * scale, 90 * scale, top + 86 * scale);
            host.idle();
            BeautyImageView retouch = (BeautyImageView) view;
            assertFalse(changed(before, saved(retouch, before)).isEmpty());
            // Undo reacts to touches, not clicks, so it is tapped with a down and up pair.
            tap(fragment.getView().findViewById(R.id.btn_undo));
            assertTrue(tool[1] + " undo restores", changed(before, saved(retouch, before)).isEmpty());
            // Redo brings the stroke back, so the confirmed picture carries it.
            tap(fragment.getView().findViewById(R.id.btn_redo));
            host.confirm((String) tool[1]);

            Rect change = changed(before, host.picture());
            assertFalse(tool[1] + " changes the picture", change.isEmpty());
            // The allowed box, from (40, 56) to (120, 116), is the stroke's span of x 70 to 90 at
            // y 86, widened by 30 on every side.
            assertTrue(tool[1] + " changes it only near the stroke: " + change, new Rect(40, 56, 120, 116).contains(change));
            host.close();
        }
    }

    @Test
    public void liquifyPushesThePixelsAlongTheDrag() throws Exception {
        Bitmap before = openFace();
        Fragment fragment = host.openTool(R.id.btn_edit_beauty, R.id.btn_liquify, "frag_facelift");
        View view = fragment.getView().findViewById(R.id.layout_beauty);
        // at maps picture points into the view. The drag starts at (60, 100), inside the face's
        // left edge at 50, and ends at (40, 100) on the background.
        float[] from = EditorHost.at(view, 60, 100), to = EditorHost.at(view, 40, 100);
        // from the face's left edge outwards: skin is pushed to the left onto the background
        drag(view, from[0], from[1], to[0], to[1]);
        host.idle();
        host.confirm("frag_facelift");

        Bitmap after = host.picture();
        Rect change = changed(before, after);
        assertFalse(change.isEmpty());
        // A left edge below 50 means the change reached the background, and top below 100 below
        // bottom means it covers the dragged row.
        assertTrue("the change follows the drag: " + change, change.left < 50 && change.top < 100 && change.bottom > 100);
        // Pixel (45, 100) lies left of the face, so a change there means skin was pushed onto the
        // background.
        assertTrue("skin now stands left of the face", after.getPixel(45, 100) != before.getPixel(45, 100));
    }

    @Test
    public void liquifyOpensWithItsOwnControlsAndItsBrushSize() throws Exception {
        openFace();
        Fragment fragment = host.openTool(R.id.btn_edit_beauty, R.id.btn_liquify, "frag_facelift");
        View root = fragment.getView();
        assertTrue(root.findViewById(R.id.btn_move).isShown());
        assertTrue(root.findViewById(R.id.btn_undo).isShown());
        // Liquify hides the balance slider that the other face tools show.
        assertFalse(root.findViewById(R.id.sb_balance).isShown());
        // The brush size slider opens at 30.
        assertEquals(30, ((SeekBar) root.findViewById(R.id.sb_value)).getProgress());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void aFingerOnAnOpenToolsButtonRowOpensNoToolBeneathIt() throws Exception {
        openFace();
        Fragment eye = host.openTool(R.id.btn_edit_beauty, R.id.btn_bulge_eye, "frag_eye");
        View compare = eye.getView().findViewById(R.id.btn_original);
        int[] at = new int[2];
        compare.getLocationInWindow(at);
        // y is the middle of the row that holds the compare button.
        float y = at[1] + compare.getHeight() / 2f;
        // the row's left end, where Undo stood, and the gap beside Compare
        for (float x : new float[]{20, at[0] + compare.getWidth() + 2})
            host.fingerTap(x, y);
        // The taps land at x 20 and two pixels past the compare button's right edge; afterwards
        // the only beauty fragment allowed among the editor's children is the eye tool.
        for (Fragment open : host.editor().getChildFragmentManager().getFragments())
            assertTrue("opened " + open.getTag(), open == eye || !(open instanceof JPBeautyFragment));
    }

    @Test
    public void autoBeautyChangesTheFaceAndSaysSoWhenThereIsNone() throws Exception {
        Bitmap before = openFace();
        Fragment fragment = host.openTool(R.id.btn_edit_beauty, R.id.btn_beauty_automation, "frag_autobeauty");
        // Both sliders are set to 90 so the change is large enough to see.
        host.slide(fragment.getView().findViewById(R.id.sb_bigeye), 90);
        host.slide(fragment.getView().findViewById(R.id.sb_facelift), 90);
        host.confirm("frag_autobeauty");
        Rect change = changed(before, host.picture());
        assertFalse(change.isEmpty());
        // Insetting by -20 grows FACE to (30, 10) to (170, 190), the area the change must stay
        // within.
        Rect nearFace = new Rect(EditorHost.FACE);
        nearFace.inset(-20, -20);
        assertTrue("changed near the face: " + change, nearFace.contains(change));
        host.close();

        // A plain picture filled with the background colour has no face for auto beauty to find.
        Bitmap empty = Bitmap.createBitmap(EditorHost.SIZE, EditorHost.SIZE, Bitmap.Config.ARGB_8888);
        empty.eraseColor(0xff202030);
        host = EditorHost.open(empty);
        host.openTool(R.id.btn_edit_beauty, R.id.btn_beauty_automation, "frag_autobeauty");
        // ShadowDialog returns the last dialog shown, which must be the no-face dialog.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a picture without a face is told", dialog);
        assertTrue(dialog.isShowing());
        android.widget.TextView title = dialog.findViewById(R.id.tv_title);
        assertEquals("No face found", title.getText().toString());
        // the dialog's frame is wide enough to read its title
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The title's width must be at least the measured width of its text, so the text is not
        // cut.
        assertTrue(title.getWidth() >= title.getPaint().measureText("No face found"));
    }
}

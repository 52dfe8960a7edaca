/*
 * Robolectric tests that work the editor's body tools, skin tone, height, mosaic and abs overlay
 * through EditorHost as a finger or click would, then check the result. Most tests open a picture,
 * which keeps a copy of it as the baseline, then open a tool by its menu button, tool button and
 * fragment tag. They then act on sliders, brushes, handles or list items and confirm or back out.
 * Afterwards they compare pixels of the host's picture, or of a view drawn to a bitmap, against
 * the baseline. Every test shares the single `host` field, which each `open` replaces and
 * `tearDown` closes.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.body;

import static com.bridato.makeup.plus.camera.photo.editor.edit.EditorHost.at;
import static com.bridato.makeup.plus.camera.photo.editor.edit.EditorHost.centre;
import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.changed;
import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.edit.EditorHost;
import com.bridato.makeup.plus.camera.photo.editor.ui.SpringImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The body tools and mosaic as the editor opens them, worked as a user does and confirmed with
 * the editor's check button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BodyToolsInEditorTest {

    /**
     * The editor under test; `open` replaces it, and the loop tests close it themselves before
     * reopening so each pass starts from a fresh editor.
     */
    private EditorHost host;

    @After
    public void tearDown() {
        if (host != null)
            host.close();
    }

    /**
     * Keeps a separate ARGB_8888 copy of the picture as first shown, so the baseline stays apart
     * from whatever `host.picture()` returns after edits.
     */
    private Bitmap open(Bitmap picture) throws Exception {
        host = EditorHost.open(picture);
        return host.picture().copy(Bitmap.Config.ARGB_8888, false);
    }

    private void stroke(View view, float fromX, float fromY, float toX, float toY) {
        // `at` gives picture points in the view's own coordinates, the form `drag` takes.
        float[] from = at(view, fromX, fromY), to = at(view, toX, toY);
        drag(view, from[0], from[1], to[0], to[1]);
        // Lets queued main-thread work finish, so the next step or assertion sees the stroke's
        // result.
        host.idle();
    }

    /** A finger pressed at (x, y) in the window, moved by (dx, dy) in steps, and let go. */
    private void fingerDrag(float x, float y, float dx, float dy) {
        host.touch(MotionEvent.ACTION_DOWN, x, y);
        // Five even steps; for example, with dy 400 the finger passes y+80, y+160 and so on to
        // y+400, and the final move equals the release point.
        for (int i = 1; i <= 5; i++)
            host.touch(MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
        host.touch(MotionEvent.ACTION_UP, x + dx, y + dy);
        host.idle();
    }

    /** The picture's row under the middle of the handle, in the view that shows the picture. */
    private static int rowUnder(View handle, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window y of picture row 0 and of row SIZE, found by adding the view's window offset to
        // the view-local positions `at` returns.
        float top = at[1] + at(view, 0, 0)[1], bottom = at[1] + at(view, 0, EditorHost.SIZE)[1];
        // Maps the handle's centre linearly onto picture rows; for example, with top 100, bottom
        // 500 and the centre at 300, the result is SIZE / 2.
        return Math.round((centre(handle)[1] - top) * EditorHost.SIZE / (bottom - top));
    }

    private static Bitmap drawn(View view) {
        // Renders what the view shows, which can differ from the host's picture, so on-screen
        // states can be compared with `sameAs`.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void breastHipsAndWaistSlidersWarpTheirAreasAtTheInputSize() throws Exception {
        // Pairs of tool button id and fragment tag; each pass opens fresh stripes so one warp does
        // not carry into the next.
        Object[][] tools = {{R.id.btn_sexy, "frag_breast"}, {R.id.btn_pelvis, "frag_pelvis"}, {R.id.btn_waist, "frag_waist"}};
        for (Object[] tool : tools) {
            Bitmap before = open(EditorHost.stripes());
            Fragment fragment = host.openTool(R.id.btn_edit_body, (int) tool[0], (String) tool[1]);
            host.slide(fragment.getView().findViewById(R.id.sb_value), 80);
            host.confirm((String) tool[1]);

            Bitmap after = host.picture();
            assertEquals(before.getWidth(), after.getWidth());
            assertEquals(before.getHeight(), after.getHeight());
            // `changed` gives the box of differing pixels; the check below needs it non-empty and
            // clear of both the first and last rows.
            Rect change = changed(before, after);
            assertFalse(tool[1] + " changes the picture", change.isEmpty());
            assertTrue(tool[1] + " keeps the top and bottom rows: " + change, change.top > 0 && change.bottom < EditorHost.SIZE);
            // Closed here because the next pass opens a new host.
            host.close();
        }
    }

    @Test
    public void skinToneDarkensUnderTheBrushAndTheEraserTakesItBack() throws Exception {
        Bitmap before = open(EditorHost.stripes());
        Fragment fragment = host.openTool(R.id.btn_edit_body, R.id.btn_skintone, "frag_skintone");
        View view = fragment.getView().findViewById(R.id.layout_skintone);
        // Darken first, stroke down column 100 from row 40 to 60, then erase rows 40 to 45, so row
        // 58 should stay darker and row 42 return to the baseline.
        fragment.getView().findViewById(R.id.btn_darken).performClick();
        stroke(view, 100, 40, 100, 60);
        fragment.getView().findViewById(R.id.btn_eraser).performClick();
        stroke(view, 100, 40, 100, 45);
        host.confirm("frag_skintone");

        Bitmap after = host.picture();
        // Red is compared because a darker pixel lowers it; row 150 lies well outside both
        // strokes.
        assertTrue("darker under the stroke", Color.red(after.getPixel(100, 58)) < Color.red(before.getPixel(100, 58)));
        assertEquals("erased back", before.getPixel(100, 42), after.getPixel(100, 42));
        assertEquals("untouched away from it", before.getPixel(100, 150), after.getPixel(100, 150));
    }

    @Test
    public void backLeavesSkinToneAsItLeavesDarkCircles() throws Exception {
        // Triples of menu button, tool button and tag, so skin tone is checked against dark
        // circles by the same back step.
        Object[][] tools = {{R.id.btn_edit_beauty, R.id.btn_darkcircle, "frag_darkcircle"}, {R.id.btn_edit_body, R.id.btn_skintone, "frag_skintone"}};
        for (Object[] tool : tools) {
            open(EditorHost.face());
            host.openTool((int) tool[0], (int) tool[1], (String) tool[2]);
            host.back((String) tool[2]);
            // `host.tool` returns null once the tag's fragment is gone.
            assertNull(tool[2] + " closes", host.tool((String) tool[2]));
            host.close();
        }
    }

    @Test
    public void heightMakesThePictureTallerAndKeepsTheTopRows() throws Exception {
        // Colour changes by row but not by column, so the kept-row checks below can tell where the
        // stretch starts and ends.
        Bitmap gradient = Bitmap.createBitmap(EditorHost.SIZE, EditorHost.SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < EditorHost.SIZE; y++)
            for (int x = 0; x < EditorHost.SIZE; x++)
                gradient.setPixel(x, y, Color.rgb(y, 255 - y, 128));
        Bitmap before = open(gradient);
        Fragment fragment = host.openTool(R.id.btn_edit_body, R.id.btn_spring, "frag_spring");
        host.slide(fragment.getView().findViewById(R.id.sb_value), 50);
        host.confirm("frag_spring");

        Bitmap after = host.picture();
        assertEquals(EditorHost.SIZE, after.getWidth());
        assertTrue("taller: " + after.getHeight(), after.getHeight() > EditorHost.SIZE);
        // Row 2 must match, and the original last row must land on the new last row, so the extra
        // height is inserted between them.
        assertEquals(before.getPixel(30, 2), after.getPixel(30, 2));
        assertEquals(before.getPixel(30, EditorHost.SIZE - 1), after.getPixel(30, after.getHeight() - 1));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void heightStretchesTheRowsBetweenItsHandlesWhoseBottomOneStaysAboveThePanel() throws Exception {
        Bitmap rows = Bitmap.createBitmap(EditorHost.SIZE, EditorHost.SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < EditorHost.SIZE; y++)
            for (int x = 0; x < EditorHost.SIZE; x++)
                rows.setPixel(x, y, Color.rgb(y, 255 - y, (y * 37) % 256));
        Bitmap before = open(rows);
        Fragment fragment = host.openTool(R.id.btn_edit_body, R.id.btn_spring, "frag_spring");
        // Removes the guide so later fingers reach the handles and slider.
        host.dismissGuide();
        View view = fragment.getView().findViewById(R.id.layout_spring);
        View top = fragment.getView().findViewById(R.id.btn_spring_range_top);
        View bottom = fragment.getView().findViewById(R.id.btn_spring_range_bottom);
        View panel = fragment.getView().findViewById(R.id.layout_bottom);

        // Pulls the bottom handle 400 px down, far enough to test that it is clamped: its lower
        // edge must not pass the panel's upper edge.
        fingerDrag(centre(bottom)[0], centre(bottom)[1], 0, 400);
        assertTrue("the bottom handle stays above the panel", centre(bottom)[1] + bottom.getHeight() / 2f <= centre(panel)[1] - panel.getHeight() / 2f);
        // Top handle up 150 px and bottom handle up 200 px to set the band that will be stretched.
        fingerDrag(centre(top)[0], centre(top)[1], 0, -150);
        fingerDrag(centre(bottom)[0], centre(bottom)[1], 0, -200);
        int first = rowUnder(top, view), last = rowUnder(bottom, view);
        // a finger drags the slider from its start to its middle
        View slider = fragment.getView().findViewById(R.id.sb_value);
        // Starts at the slider's left edge plus its left padding; dragging by half the width minus
        // that padding ends at the slider's centre.
        float[] start = {centre(slider)[0] - slider.getWidth() / 2f + slider.getPaddingLeft(), centre(slider)[1]};
        fingerDrag(start[0], start[1], slider.getWidth() / 2f - slider.getPaddingLeft(), 0);

        // Reads the stretch straight from the view before confirming; `blockingGet` waits for the
        // saved bitmap.
        Bitmap stretched = ((SpringImageView) view).saveBitmap().blockingGet();
        int[] kept = kept(before, stretched);
        // The unchanged top run should end within 2 rows of the top handle's row.
        assertTrue("handles over rows " + first + " to " + last + ", stretched from row " + kept[0], Math.abs(kept[0] - first) <= 2);
        // SIZE - kept[1] is the first unchanged bottom row in the original's numbering, which
        // should sit within 2 rows of the bottom handle.
        assertTrue("handles over rows " + first + " to " + last + ", stretched up to row " + (EditorHost.SIZE - kept[1]), Math.abs(EditorHost.SIZE - kept[1] - last) <= 2);
        // At the slider's middle the picture grows by half the band; for example, handles over
        // rows 100 and 300 give SIZE + 100, within 3.
        assertTrue("taller by half the band: " + stretched.getHeight(), Math.abs(stretched.getHeight() - EditorHost.SIZE - (last - first) / 2) <= 3);
        // a finger on the bottom handle, then on the slider again: that stretch too starts at the top handle
        host.fingerTap(bottom);
        // A quarter-width drag from the same start makes a second, smaller stretch, which is then
        // confirmed.
        fingerDrag(start[0], start[1], slider.getWidth() / 4f, 0);
        host.confirm("frag_spring");
        int keptAbove = kept(before, host.picture())[0];
        assertTrue("the next stretch starts at row " + keptAbove, Math.abs(keptAbove - first) <= 2);
    }

    /** How many rows of the picture stay as they were at its top and at its bottom. */
    private static int[] kept(Bitmap before, Bitmap after) {
        // Scans column 100 only, from the top and from the bottom, each scan stopping at the first
        // row that differs. The bottom scan lines rows up from each picture's own last row, since
        // the heights differ.
        int[] kept = new int[2];
        while (after.getPixel(100, kept[0]) == before.getPixel(100, kept[0]))
            kept[0]++;
        while (after.getPixel(100, after.getHeight() - 1 - kept[1]) == before.getPixel(100, EditorHost.SIZE - 1 - kept[1]))
            kept[1]++;
        return kept;
    }

    @Test
    public void mosaicPixelatesOnlyUnderTheBrushAndUndoRestores() throws Exception {
        // Red changes along x and green along y, so averaging pixels into mosaic blocks alters
        // them.
        Bitmap checks = Bitmap.createBitmap(EditorHost.SIZE, EditorHost.SIZE, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < EditorHost.SIZE; y++)
            for (int x = 0; x < EditorHost.SIZE; x++)
                checks.setPixel(x, y, Color.rgb((x * 7) % 256, (y * 5) % 256, 0));
        Bitmap before = open(checks);
        Fragment fragment = host.openTool(0, R.id.btn_mosaic, "frag_mosaic");
        host.dismissGuide();
        View view = fragment.getView().findViewById(R.id.layout_mosaic);
        // A stroke that starts and ends at one point, the picture's (100, 100).
        stroke(view, 100, 100, 100, 100);
        com.bridato.makeup.plus.camera.photo.editor.ui.BeautyImageView mosaic = (com.bridato.makeup.plus.camera.photo.editor.ui.BeautyImageView) view;
        // `saveBitmap(before)` renders the current mosaic over the baseline, which must now
        // differ.
        assertFalse(changed(before, mosaic.saveBitmap(before).blockingGet()).isEmpty());
        host.fingerTap(fragment.getView().findViewById(R.id.btn_undo));
        // After Undo, the same render must show no change at all.
        assertTrue("a finger on Undo restores", changed(before, mosaic.saveBitmap(before).blockingGet()).isEmpty());
        stroke(view, 100, 100, 100, 100);
        host.confirm("frag_mosaic");

        Rect change = changed(before, host.picture());
        assertFalse(change.isEmpty());
        // The confirmed change must lie within 40 px of the touched point on every side.
        assertTrue("only under the brush: " + change, new Rect(60, 60, 140, 140).contains(change));
    }

    @Test
    public void aMosaicStrokeHidesTheEditorsShareAndHeldCompareKeepsOkFromClosingIt() throws Exception {
        open(EditorHost.face());
        Fragment fragment = host.openTool(0, R.id.btn_mosaic, "frag_mosaic");
        host.dismissGuide();
        View share = host.view(R.id.btn_share);
        float[] middle = centre(fragment.getView().findViewById(R.id.layout_mosaic));
        // while a finger strokes, the editor takes its share away; it comes back with the finger
        host.touch(MotionEvent.ACTION_DOWN, middle[0], middle[1]);
        // The share button is checked after a move, while the finger is still down.
        host.touch(MotionEvent.ACTION_MOVE, middle[0] + 20, middle[1]);
        assertFalse("no share while stroking", share.isShown());
        host.touch(MotionEvent.ACTION_UP, middle[0] + 20, middle[1]);
        // The idle lets the editor restore share after the release.
        host.idle();
        assertTrue(share.isShown());
        // while a finger holds Compare the editor is locked: OK leaves the tool open
        float[] compare = centre(fragment.getView().findViewById(R.id.btn_original));
        host.touch(MotionEvent.ACTION_DOWN, compare[0], compare[1]);
        // A plain click on OK while the Compare finger is still down; the tool must stay open.
        host.click(R.id.btn_edit_ok);
        assertTrue("OK waits for Compare", host.tool("frag_mosaic") != null);
        host.touch(MotionEvent.ACTION_UP, compare[0], compare[1]);
        // With Compare released, a finger tap on OK closes the tool.
        host.fingerTap(host.view(R.id.btn_edit_ok));
        assertNull(host.tool("frag_mosaic"));
    }

    @Test
    public void anAbsOverlayIsLaidOnAndALockedOneWaitsForItsPreference() throws Exception {
        Bitmap before = open(EditorHost.stripes());
        Fragment fragment = host.openTool(R.id.btn_edit_body, R.id.btn_male_abs, "frag_male_abs");
        androidx.recyclerview.widget.RecyclerView list = fragment.getView().findViewById(R.id.list_abs);
        // The test treats the last overlay as the locked one.
        int locked = list.getAdapter().getItemCount() - 1;
        // the last overlay is locked: its tap asks for the download panel, and picks nothing
        list.scrollToPosition(locked);
        host.idle();
        list.findViewHolderForAdapterPosition(locked).itemView.performClick();
        host.idle();
        // A new child fragment of the tool stands for the download panel.
        assertTrue("the download panel opens", fragment.getChildFragmentManager().getFragments().size() > 0);

        // Item 1 is taken as an unlocked overlay; picking it and confirming must change the
        // picture.
        list.scrollToPosition(1);
        host.idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.idle();
        host.confirm("frag_male_abs");
        Rect change = changed(before, host.picture());
        assertFalse("the overlay is laid on", change.isEmpty());

        // Writes false under the key for the locked item's index, then reopens the tool so the
        // item is expected to act as unlocked.
        android.preference.PreferenceManager.getDefaultSharedPreferences(host.activity).edit()
                .putBoolean("MALElock" + locked, false).commit();
        fragment = host.openTool(0, R.id.btn_male_abs, "frag_male_abs");
        list = fragment.getView().findViewById(R.id.list_abs);
        list.scrollToPosition(locked);
        host.idle();
        // Counts child fragments just before the tap, so only fragments the tap adds are seen.
        int panels = fragment.getChildFragmentManager().getFragments().size();
        list.findViewHolderForAdapterPosition(locked).itemView.performClick();
        host.idle();
        assertEquals("an unlocked overlay opens no panel", panels, fragment.getChildFragmentManager().getFragments().size());
    }

    /** Abs open on stripes, its guide gone. */
    private Fragment openAbs() throws Exception {
        open(EditorHost.stripes());
        Fragment fragment = host.openTool(R.id.btn_edit_body, R.id.btn_male_abs, "frag_male_abs");
        host.dismissGuide();
        return fragment;
    }

    private void pickFirstOverlay(Fragment abs) {
        androidx.recyclerview.widget.RecyclerView list = abs.getView().findViewById(R.id.list_abs);
        // No scroll first: position 1 is expected to be laid out already when the list opens.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        host.idle();
    }

    @Test
    public void holdingCompareInAbsShowsThePictureWithoutTheOverlay() throws Exception {
        Fragment fragment = openAbs();
        View view = fragment.getView().findViewById(R.id.controller);
        // The controller's look with no overlay, used as the reference for the Compare checks.
        Bitmap plain = drawn(view);
        pickFirstOverlay(fragment);
        Bitmap laid = drawn(view);
        assertFalse("the overlay shows", laid.sameAs(plain));

        float[] compare = centre(fragment.getView().findViewById(R.id.btn_original));
        host.touch(MotionEvent.ACTION_DOWN, compare[0], compare[1]);
        host.idle();
        // While Compare is held, the drawn view must equal the plain reference; after release it
        // must equal the overlaid one.
        assertTrue("held, the picture shows without it", drawn(view).sameAs(plain));
        host.touch(MotionEvent.ACTION_UP, compare[0], compare[1]);
        host.idle();
        assertTrue("let go, it shows again", drawn(view).sameAs(laid));
    }

    @Test
    public void aFingerOnCloseShutsTheAbsAdjustPanel() throws Exception {
        Fragment fragment = openAbs();
        pickFirstOverlay(fragment);
        View adjust = fragment.getView().findViewById(R.id.layout_adjust);
        // Opacity first, which must show the adjust panel, then close, which must hide it; the
        // expected visibility is whether the id is the opacity button.
        for (int id : new int[]{R.id.btn_direct_opacity, R.id.btn_edit_close}) {
            host.fingerTap(fragment.getView().findViewById(id));
            assertEquals(id == R.id.btn_direct_opacity, adjust.isShown());
        }
    }
}

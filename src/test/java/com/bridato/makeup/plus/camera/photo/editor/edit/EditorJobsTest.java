package com.bridato.makeup.plus.camera.photo.editor.edit;

import static com.bridato.makeup.plus.camera.photo.editor.ui.RetouchViews.changed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    private EditorHost host;

    @After
    public void tearDown() {
        if (host != null)
            host.close();
    }

    /** 300 x 200, a different colour in each column band, so crops, turns and tilts show. */
    private static Bitmap wide() {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 300; x++)
                bitmap.setPixel(x, y, 0xff000000 | (x * 255 / 300) << 16 | (y * 255 / 200) << 8 | 0x40);
        return bitmap;
    }

    @Test
    public void opensThePictureWithItsEditBeautyAndBodyMenus() throws Exception {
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
        Fragment crop = host.openTool(0, R.id.btn_crop, "frag_crop");
        crop.getView().findViewById(R.id.btn_ratio_insta_1x1).performClick();
        host.idle();
        host.confirm("frag_crop");
        assertNull(host.tool("frag_crop"));
        assertEquals(200, host.picture().getWidth());
        assertEquals(200, host.picture().getHeight());

        Bitmap square = host.picture().copy(Bitmap.Config.ARGB_8888, false);
        Fragment rotate = host.openTool(0, R.id.btn_rotate, "frag_rotate");
        rotate.getView().findViewById(R.id.btn_rotate_cw).performClick();
        host.idle();
        host.confirm("frag_rotate");
        // a quarter turn clockwise: the left column is now the top row
        assertEquals(square.getPixel(0, 150), host.picture().getPixel(49, 0));

        Bitmap turned = host.picture().copy(Bitmap.Config.ARGB_8888, false);
        Fragment tilt = host.openTool(0, R.id.btn_edit_tilt, "frag_tilt");
        StartPointSeekBar slider = tilt.getView().findViewById(R.id.sb_value);
        slider.setValue(40, true);
        host.idle();
        host.confirm("frag_tilt");
        assertFalse(changed(turned, host.picture()).isEmpty());
    }

    /** Turns the picture a quarter, so that there is something to save. */
    private void turn() {
        Fragment rotate = host.openTool(0, R.id.btn_rotate, "frag_rotate");
        rotate.getView().findViewById(R.id.btn_rotate_cw).performClick();
        host.idle();
        host.confirm("frag_rotate");
    }

    @Test
    public void adjustGoesThroughTheEngineFilterAndConfirmMakesANewPicture() throws Exception {
        host = EditorHost.open(wide());
        Bitmap before = host.picture();
        Fragment adjust = host.openTool(0, R.id.btn_color_setting, "frag_adjust");
        ((StartPointSeekBar) adjust.getView().findViewById(R.id.sb_brightness)).setValue(40, true);
        host.idle();
        com.elvaren.android.engine.filter.AdjustFilter pass = (com.elvaren.android.engine.filter.AdjustFilter)
                ((com.elvaren.android.engine.view.GLTextureBase) host.view(R.id.surfaceView)).getShader().getFilters().get(0);
        assertEquals(0.4f, pass.getValue(com.elvaren.android.engine.filter.AdjustFilter.Type.BRIGHTENESS), 0.001f);
        host.confirm("frag_adjust");
        assertTrue("a new picture", host.picture() != before);
        assertEquals(300, host.picture().getWidth());
    }

    @Test
    public void cancelLeavesThePictureAndBackWithChangesAsksFirst() throws Exception {
        host = EditorHost.open(EditorHost.face());
        Bitmap before = host.picture().copy(Bitmap.Config.ARGB_8888, false);
        Fragment eye = host.openTool(R.id.btn_edit_beauty, R.id.btn_bulge_eye, "frag_eye");
        host.slide(eye.getView().findViewById(R.id.sb_value), 80);
        host.click(R.id.btn_edit_ok);    // the first use shows a guide; the check dismisses it
        host.click(R.id.btn_edit_cancel);
        assertNull(host.tool("frag_eye"));
        assertTrue(changed(before, host.picture()).isEmpty());

        // nothing changed: back closes the open menu, then leaves
        for (int i = 0; i < 3 && !host.activity.isFinishing(); i++) {
            host.activity.onBackPressed();
            host.idle();
        }
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void backWithChangesOffersToSave() throws Exception {
        host = EditorHost.open(wide());
        turn();
        host.activity.onBackPressed();
        host.idle();
        assertFalse(host.activity.isFinishing());
        host.clickText(host.activity.getString(R.string.main_btn_save));
    }

    @Test
    public void saveAsANewFileWritesAJpegInTheSaveFolder() throws Exception {
        host = EditorHost.open(wide());
        turn();
        host.click(R.id.btn_save);
        host.clickText(host.activity.getString(R.string.edit_new_file));
        java.io.File[] saved = new java.io.File(com.bridato.makeup.plus.camera.photo.editor.common.AppSettings.videoDirectory)
                .listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap written = android.graphics.BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(200, written.getWidth());
        assertEquals(300, written.getHeight());
    }

    @Test
    public void overwriteReplacesTheSentPictureAndTheCallerGetsOk() throws Exception {
        host = EditorHost.open(wide());
        turn();
        host.click(R.id.btn_save);
        host.clickText(host.activity.getString(R.string.edit_overwrite));
        Bitmap written = android.graphics.BitmapFactory.decodeFile(host.file.getPath());
        assertEquals(200, written.getWidth());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(host.activity).getResultCode());
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void shareSendsThePicture() throws Exception {
        host = EditorHost.open(wide());
        host.click(R.id.btn_share);
        android.content.Intent send = org.robolectric.Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SEND, send.getAction());
        assertTrue(send.hasExtra(android.content.Intent.EXTRA_STREAM));
    }
}

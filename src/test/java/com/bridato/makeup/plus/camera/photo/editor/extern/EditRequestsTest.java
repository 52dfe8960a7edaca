/*
 * Checks the external edit entries under Robolectric through EditorHost.open, which is given a
 * bitmap (face or stripes), an entry class, an action and a file extension. It then exposes the
 * activity, its controller, the file, the shown picture, views and tool fragments by tag. The
 * tests cover which tools each entry opens with, a gif refused with a toast, pictures sent again
 * by file or by media Uri to an editor already open, and a pause-stop-restart round trip. Two
 * tests register TestMediaProvider under MediaStore.AUTHORITY so that inserting a row yields a
 * content Uri for a file.
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bridato.makeup.plus.camera.photo.editor.R;
import com.bridato.makeup.plus.camera.photo.editor.edit.EditorHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Pictures other apps send to the edit entries. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditRequestsTest {

    /**
     * The editor the test opened most recently; tearDown closes it when the test ends, whether it
     * passed or failed.
     */
    private EditorHost host;

    @After
    public void tearDown() {
        // Null when a test failed before any open, hence the guard.
        if (host != null)
            host.close();
    }

    @Test
    public void eachEditEntryOpensTheEditorOnThePictureAtItsTool() throws Exception {
        // Each entry shows its own tool set: the beauty entry shows the bulge-eye button and hides
        // the waist button, and the body entry does the reverse.
        host = EditorHost.open(EditorHost.face(), ActivityExternBeautyEdit.class, Intent.ACTION_SEND, "jpg");
        // A width of EditorHost.SIZE shows the sent picture itself was loaded.
        assertEquals(EditorHost.SIZE, host.picture().getWidth());
        assertTrue("beauty tools", host.view(R.id.btn_bulge_eye).isShown());
        assertFalse(host.view(R.id.btn_waist).isShown());

        // A custom action and a .jpeg name still reach the body entry.
        host = EditorHost.open(EditorHost.face(), ActivityExternBodyEdit.class, "android.intent.action.SENDB", "jpeg");
        assertTrue("body tools", host.view(R.id.btn_waist).isShown());
        assertFalse(host.view(R.id.btn_bulge_eye).isShown());

        // The effect entry must have the sticker fragment open, looked up by its tag.
        host = EditorHost.open(EditorHost.face(), ActivityExternEditEffect.class, Intent.ACTION_EDIT, "png");
        assertNotNull("stickers", host.tool("frag_sticker"));

        host = EditorHost.open(EditorHost.face(), ActivityExternEditFilter.class, Intent.ACTION_SEND, "jpg");
        assertNotNull("filters", host.tool("frag_filter"));

        host = EditorHost.open(EditorHost.face(), ActivityExternEdit.class, Intent.ACTION_EDIT, "jpg");
        assertTrue("edit tools", host.view(R.id.btn_rotate).isShown());

        // ActivityJPEdit, given its own action, must load the picture at full width and stay open.
        host = EditorHost.open(EditorHost.face(), ActivityJPEdit.class, "com.elvaren.edit.SEND", "jpg");
        assertEquals(EditorHost.SIZE, host.picture().getWidth());
        assertFalse(host.activity.isFinishing());
    }

    @Test
    public void aGifIsRefusedWithAMessage() throws Exception {
        // Both ActivityExternEdit and ActivityJPEdit must refuse a gif; ActivityJPEdit gets its
        // own action, the other ACTION_SEND.
        for (Class<? extends androidx.fragment.app.FragmentActivity> entry : java.util.List.of(ActivityExternEdit.class, ActivityJPEdit.class)) {
            host = EditorHost.open(EditorHost.face(), entry, entry == ActivityJPEdit.class ? "com.elvaren.edit.SEND" : Intent.ACTION_SEND, "gif");
            // The toast is the extension, a space, then the image_not_supported text, so here it
            // reads "gif " followed by that string.
            assertEquals("gif " + host.activity.getString(R.string.image_not_supported), ShadowToast.getTextOfLatestToast());
            assertTrue(host.activity.isFinishing());
        }
    }

    @Test
    public void aFileSentAfterAnEarlierEditOpensTheFileSent() throws Exception {
        // The editor starts on stripes, so the face sent later can be told apart by colour.
        host = EditorHost.open(EditorHost.stripes(), ActivityJPEdit.class, "com.elvaren.edit.SEND", "png");
        // another app then sends a face, as a file
        java.io.File face = new java.io.File(host.file.getParent(), "face.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(face)) {
            EditorHost.face().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // setClass targets ActivityExternEdit explicitly, and the file Uri travels in EXTRA_STREAM
        // as a share would carry it.
        Intent sent = new Intent(Intent.ACTION_SEND).setClass(host.activity, ActivityExternEdit.class)
                .setType("image/*").putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(face));
        // A new entry is built for this share while the assertion reads through host, so what it
        // loads must show up there.
        org.robolectric.Robolectric.buildActivity(ActivityExternEdit.class, sent).setup();
        host.idle();
        // the face's dark background, not the earlier picture's stripes
        assertTrue(android.graphics.Color.red(host.picture().getPixel(10, 10)) < 0x60);
    }

    @Test
    public void anotherPictureSentToTheOpenEditorIsShown() throws Exception {
        // With the provider registered, the insert below returns a content Uri that points at the
        // face file.
        org.robolectric.Robolectric.setupContentProvider(com.bridato.makeup.plus.camera.photo.editor.gallery.TestMediaProvider.class,
                android.provider.MediaStore.AUTHORITY);
        host = EditorHost.open(EditorHost.stripes(), ActivityJPEdit.class, Intent.ACTION_EDIT, "png");
        java.io.File face = new java.io.File(host.file.getParent(), "face.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(face)) {
            EditorHost.face().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.content.ContentValues row = new android.content.ContentValues();
        // The row gives the provider the file path in _data and the type in mime_type.
        row.put("_data", face.getPath());
        row.put("mime_type", "image/png");
        android.net.Uri picture = host.activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Pause, new intent, then resume is the order in which the system hands a new intent to a
        // running activity.
        host.controller.pause();
        host.controller.newIntent(new Intent(Intent.ACTION_EDIT).setDataAndType(picture, "image/*"));
        host.controller.resume();
        host.idle();
        // the face's dark background, not the stripes
        assertTrue(android.graphics.Color.red(host.picture().getPixel(10, 10)) < 0x60);
    }

    @Test
    public void theSamePictureSentAgainKeepsTheEditorOnIt() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(com.bridato.makeup.plus.camera.photo.editor.gallery.TestMediaProvider.class,
                android.provider.MediaStore.AUTHORITY);
        host = EditorHost.open(EditorHost.face(), ActivityExternEdit.class, Intent.ACTION_SEND, "jpg");
        android.content.ContentValues row = new android.content.ContentValues();
        // The media row points at the very file the editor already has open.
        row.put("_data", host.file.getPath());
        row.put("mime_type", "image/jpeg");
        android.net.Uri picture = host.activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        // the file being edited, sent again by its media URI
        Intent first = host.activity.getIntent();
        Intent sent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, picture);
        // The editor must recognise its own file behind the content Uri and keep its first intent,
        // which is checked by reference.
        host.controller.newIntent(sent);
        host.idle();
        assertTrue("the request for the picture being edited is kept", host.activity.getIntent() == first);
    }

    @Test
    public void comingBackToTheEditorKeepsTheChangesAndAddsNoContainer() throws Exception {
        // Both entries run the same round trip with ACTION_EDIT on a stripes picture.
        for (Class<? extends androidx.fragment.app.FragmentActivity> entry : java.util.List.of(ActivityExternEdit.class, ActivityJPEdit.class)) {
            host = EditorHost.open(EditorHost.stripes(), entry, Intent.ACTION_EDIT, "jpg");
            host.view(R.id.btn_edit_edit).performClick();
            host.idle();
            // Opens the rotate fragment through its button and tag, then presses rotate clockwise.
            host.openTool(0, R.id.btn_rotate, "frag_rotate").getView().findViewById(R.id.btn_rotate_cw).performClick();
            host.idle();
            host.confirm("frag_rotate");
            // The confirmed bitmap is kept to compare by reference after the round trip.
            android.graphics.Bitmap turned = host.picture();
            // Counts the ly_edit containers before leaving, so the check after coming back can
            // tell if a restart added another.
            int containers = count(host.activity.getWindow().getDecorView(), R.id.ly_edit);
            // away (the share sheet, another app) and back
            host.controller.pause().stop().restart().start().resume();
            host.idle();
            // Reference equality means the very bitmap, not a reloaded copy, must still be shown.
            assertTrue(entry.getSimpleName(), host.picture() == turned);
            assertEquals(entry.getSimpleName(), containers, count(host.activity.getWindow().getDecorView(), R.id.ly_edit));
        }
    }

    /**
     * Counts views carrying the id in the subtree, the root included, by recursing depth-first
     * into each ViewGroup. A decor view holding one ly_edit gives 1; a second container gives 2.
     */
    private static int count(android.view.View view, int id) {
        int found = view.getId() == id ? 1 : 0;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                found += count(((android.view.ViewGroup) view).getChildAt(i), id);
        return found;
    }
}

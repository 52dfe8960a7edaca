/*
 * Robolectric tests for ImageSaver that drive a real save and read the written file back. The
 * shared callback appends each reported result to one list, and save() starts an asynchronous save
 * and then polls that list while running the main looper, so the callback posted there can arrive.
 * The tests cover file type, EXIF fields, scaling of an oversized bitmap, leaving the caller's
 * bitmap intact after a save with rotation, and a folder that cannot be created. Native graphics
 * mode lets bitmaps keep and compare real pixels.
 */
package com.bridato.makeup.plus.camera.photo.editor.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.bridato.makeup.plus.camera.photo.editor.camera.FileNames;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaverTest {

    /**
     * Each save result in order of arrival: a Uri, or the string "failed" when onSaved gets a null
     * Uri.
     */
    private final List<Object> saved = new ArrayList<>();

    private final ImageSaver.SaveCallback callback = new ImageSaver.SaveCallback() {
        @Override
        public void onSaved(Uri uri, Bitmap bitmap) {
            // A null Uri is stored as a marker string so a failure is visible in assertions and
            // can be compared with List.of("failed").
            saved.add(uri == null ? "failed" : uri);
        }

        @Override
        public void onSavedPath(Uri uri, boolean isFile) {
            // Unlike onSaved, a null Uri is added as null here, so a path report is still counted
            // as a result.
            saved.add(uri);
        }
    };

    /**
     * Saves the bitmap under the given folder and name and returns once a result has arrived or
     * about 4 seconds have passed (200 checks of 20 ms each). It does not fail on a timeout; the
     * caller's assertions catch a missing result.
     */
    private void save(Bitmap bitmap, String folder, String name) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ImageSaver saver = new ImageSaver(context, new Handler(Looper.getMainLooper()));
        // 1000L is the timestamp the tests later check against FileNames.getPhotoPath(1000L) and
        // ImageSaver.formatDate(1000L).
        saver.saveImageAsync(bitmap, context.getContentResolver(), name, 1000L, null, folder, name, callback, null, 1f, false);
        for (int i = 0; i < 200 && saved.isEmpty(); i++) {
            Thread.sleep(20);
            // Runs whatever the saver posted to the main-looper Handler; without this the callback
            // would never reach the list.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savesAJpegNamedByFileNamesInTheSaveFolder() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Saved");
        // mkdirs returns true only when it creates the folder, so this also checks that the folder
        // did not exist before the test.
        assertTrue(folder.mkdirs());
        // getPhotoPath builds its path from this setting, so the expected file ends up in the new
        // folder.
        AppSettings.videoDirectory = folder.getAbsolutePath();
        String path = FileNames.getPhotoPath(1000L);
        File file = new File(path);

        // The path is split back into folder and file name because that is how saveImageAsync
        // takes them.
        save(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), file.getParent(), file.getName());

        assertNotNull(((Uri) saved.get(0)).getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read, which is enough to check type and
        // width.
        BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(64, options.outWidth);
        ExifInterface exif = new ExifInterface(path);
        assertEquals(ExifInterface.ORIENTATION_NORMAL, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        // The EXIF date must match the saver's own formatting of the same 1000L timestamp.
        assertEquals(ImageSaver.formatDate(1000L), exif.getAttribute(ExifInterface.TAG_DATETIME));
    }

    @Test
    public void aBitmapTooLargeIsScaledToTheLimit() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getCacheDir();
        // 5000 × 20 has a long side above 4096, so the save has to scale it down.
        save(Bitmap.createBitmap(5000, 20, Bitmap.Config.ARGB_8888), folder.getAbsolutePath(), "big.jpg");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(folder, "big.jpg").getAbsolutePath(), options);
        // The long side is expected to be exactly 4096, not just smaller.
        assertEquals(4096, options.outWidth);
    }

    @Test
    public void aFrontCameraOriginalThatNeedsNoTurnLeavesTheCameraPictureForTheMainSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the camera's picture comes decoded, so it cannot be changed in place
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // A known red pixel that is checked again after the save.
        picture.setPixel(0, 0, 0xffff0000);
        // The copy is immutable, so the save cannot reuse this bitmap as a drawing surface.
        picture = picture.copy(Bitmap.Config.ARGB_8888, false);
        // The call is synchronous and returns the Uri; with rotation 0, no turn is needed.
        Uri uri = new ImageSaver(context, new Handler(Looper.getMainLooper())).saveImageWithRotation(1000L, picture,
                context.getContentResolver(), true, false, false, 0, context.getCacheDir().getPath(), null);
        assertNotNull(uri);
        assertTrue("the camera picture is still there for the main save", !picture.isRecycled());
        // The pixel must be unchanged as well as the bitmap not recycled.
        assertEquals(0xffff0000, picture.getPixel(0, 0));
    }

    @Test
    public void aFolderThatCannotBeWrittenReportsFailure() throws Exception {
        // a folder inside a plain file cannot be made
        java.io.File blocker = java.io.File.createTempFile("blocker", ".txt");
        // The folder path runs through a plain file, so it cannot be created and the save must
        // fail.
        save(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), blocker.getPath() + "/folder", "x.jpg");
        // Exactly one entry, and it is the failure marker; no Uri was reported before the loop
        // stopped.
        assertEquals(List.of("failed"), saved);
    }
}

/*
 * Robolectric tests of the logo date stamps. Two tests write a small JPEG, give it an EXIF date or
 * none, and let `LogoDataManager` read it before checking the text of particular stamps. The third
 * draws one date stamp onto a black bitmap and checks every lit pixel falls inside the bounds it
 * was given.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.logo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import com.elvaren.base.ui.TextDrawableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoDataManagerTest {

    /** A JPEG photo, with the EXIF date when one is given. */
    private static File photoTakenAt(Context context, String exifDate) throws Exception {
        // Each call overwrites the same cache file with a blank 8 by 8 JPEG.
        File file = new File(context.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (exifDate != null) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // EXIF dates use the "yyyy:MM:dd HH:mm:ss" form.
            exif.setAttribute(ExifInterface.TAG_DATETIME, exifDate);
            exif.saveAttributes();
        }
        return file;
    }

    @Test
    public void stampsShowThePhotoDateIncludingTheNoonHour() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogoDataManager logos = LogoDataManager.getInstance(context);
        logos.readShotDate(photoTakenAt(context, "2024:05:06 12:34:56").getAbsolutePath());
        // Stamps are refreshed only after the shot date is read, so they are built from it.
        logos.refreshAllDates();

        List<TextDrawableFactory.TextDrawable> stamps = logos.getDateDrawables();
        assertEquals(11, stamps.size());
        assertEquals("Mon, May 6", stamps.get(3).getText());
        // Stamp 7 is two lines with a 12-hour clock; the noon hour must read 12 PM.
        assertEquals("May 6 \u201824\n12:34 PM", stamps.get(7).getText());
    }

    @Test
    public void withoutAPhotoDateTheStampsShowNow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogoDataManager logos = LogoDataManager.getInstance(context);
        logos.readShotDate(photoTakenAt(context, null).getAbsolutePath());
        logos.updateDateStamps(3, false);
        // With no EXIF date, stamp 3 must show today in the same US "EEE, MMM d" form that stamp 3
        // used above.
        assertEquals(new SimpleDateFormat("EEE, MMM d", Locale.US).format(new Date()), logos.getDateDrawables().get(3).getText());
    }

    @Test
    public void stampDrawsOntoABitmapAtItsPlace() {
        Context context = RuntimeEnvironment.getApplication();
        TextDrawableFactory.TextDrawable stamp = new TextDrawableFactory(context).createDrawable("88:88", TextDrawableFactory.Type.DATE, 0.3f);
        Bitmap photo = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        // Bounds are set at (200, 300) with the stamp's own content size, so the pixel count below
        // knows its box.
        int w = (int) stamp.getContentWidth(), h = (int) stamp.getContentHeight();
        stamp.setBounds(200, 300, 200 + w, 300 + h);
        stamp.draw(new Canvas(photo));

        // Counts non-black pixels in and out of that box; some must fall inside and none outside.
        int inside = 0, outside = 0;
        for (int y = 0; y < photo.getHeight(); y++)
            for (int x = 0; x < photo.getWidth(); x++)
                if (photo.getPixel(x, y) != Color.BLACK) {
                    if (x >= 200 && x < 200 + w && y >= 300 && y < 300 + h) inside++;
                    else outside++;
                }
        assertNotEquals(0, inside);
        assertEquals(0, outside);
    }
}

/*
 * Static helpers for MediaStore lookups and updates by image row id, device-model checks, date
 * formatting, scaled-size and memory math, random emoji strings built from
 * AppSettings.colorPalette, and a slider-to-range mapping. getModifiedDateFromURI reads seconds,
 * paserTimeToYM expects seconds, and updateContentResolve writes the same column, so times pass
 * between them in seconds. checkBitmapFitsInMemory also sets the shared
 * AppSettings.isRecordingVideo flag.
 */
package com.bridato.makeup.plus.camera.photo.editor.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;

import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppUtil {

    public static String getRealPathFromURI(Context ctx, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Queries only the DATA column of the uri and returns the value from the first row; the
        // cursor is closed before returning.
        Cursor cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();

        return result;
    }

    /**
     * Looks up the row by _ID and returns DATE_MODIFIED from the first match, or 0 when no row
     * matches. MediaStore keeps this value in seconds.
     */
    public static long getModifiedDateFromURI(Context ctx, Uri contentUri, int id) {

        String[] proj = {MediaStore.Images.Media.DATE_MODIFIED};
        String sel = MediaStore.Images.Media._ID + " = ?";
        String selArgs[] = new String[]{id + ""};
        Cursor cursor = ctx.getContentResolver().query(contentUri, proj, sel, selArgs, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

        long result = cursor.moveToFirst() ? cursor.getLong(column_index) : 0;
        cursor.close();

        return result;
    }

    /**
     * Writes DATE_MODIFIED and SIZE onto the row whose _ID equals id, with id passed as a
     * selection argument rather than in the clause text.
     */
    public static void updateContentResolve(ContentResolver cr, Uri contentUri, int id, long time, long size) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Images.ImageColumns.SIZE, size);

        String whereClause = MediaStore.Images.Media._ID + " = ?";
        String[] whereArgs = new String[]{id + ""};
        Logger.e("id " + id + " / datamodified " + time + " / size " + size);
        cr.update(contentUri, values, whereClause, whereArgs);
    }

    public static boolean isFrontCameraFlipModel() {
        return (Build.MODEL.equalsIgnoreCase("NEXUS 6") || Build.MODEL.equalsIgnoreCase("NEXUS 6P") ||
                Build.MODEL.equalsIgnoreCase("STA100-2") || Build.MODEL.equalsIgnoreCase("E1230"));
    }

    public static boolean isBackCameraFlipModel() {
        return (Build.MODEL.equalsIgnoreCase("NEXUS 5x"));
    }

    public static boolean isSolPrimeDevice() {
        try {
            if ("idol4s_skt".equalsIgnoreCase(Build.MODEL) || "T-1000".equalsIgnoreCase(Build.MODEL) || "idol4s".equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        } catch (Exception ex) {
            Logger.d("Robin", "Exception : " + ex.toString());
            ex.printStackTrace();
        }
        return false;
    }

    public static String paserTimeToYM(final long _time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // Input is in seconds and is scaled to milliseconds; the output uses the default locale
        // and time zone, so 0 gives 1970.01.01 under UTC.
        String date = simpleDateFormat.format(new Date(_time * 1000));
        return date;
    }

    public static Point adjustImageScaling(int srcWidth, int srcHeight, int compressWidth, int compressHeight) {
        // Any zero dimension returns null, so callers must check the Point before using it.
        if (0 == srcWidth || 0 == srcHeight || 0 == compressWidth || 0 == compressHeight)
            return null;
        float compressWidthF = (float) compressWidth;
        float compressHeightF = (float) compressHeight;
        // The smaller ratio fits the compress shape inside the source: a 1000x800 source with
        // 640x480 gives min(1.5625, 1.667) = 1.5625, which yields 1000x750.
        float scaling = Math.min((float) srcWidth / compressWidthF, (float) srcHeight / compressHeightF);
        int width = Math.round(compressWidthF * scaling);
        int height = Math.round(compressHeightF * scaling);

        // Odd sizes are bumped up to even, so 101x101 becomes 102x102, and the result can exceed
        // the source by one pixel.
        if (width % 2 == 1) width++;
        if (height % 2 == 1) height++;
        return new Point(width, height);
    }

    public static boolean checkBitmapFitsInMemory(long bWidth, long bHeight, int bytesPerPixel) {
        boolean isFit = false;
        // Size in KB: 4000x3000 at 4 bytes per pixel is 46875 KB, and three copies are 140625 KB,
        // which is compared against maxMemory, also in KB.
        long bitmapSizeInKByte = bWidth * bHeight * bytesPerPixel / 1024;

        int totalMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Requires room for three copies of the bitmap
        if (bitmapSizeInKByte * 3 >= totalMemory) {
            // The flag is true when the bitmap does not fit and false when it does, so it always
            // holds the negation of the return value.
            AppSettings.isRecordingVideo = true;
            isFit = false;
        } else {
            AppSettings.isRecordingVideo = false;
            isFit = true;
        }
        Logger.e("check memory : " + bitmapSizeInKByte + " : "
                + totalMemory + " isOnlyMute : "
                + AppSettings.isRecordingVideo + " " + bWidth
                + " " + bHeight);
        return isFit;
    }


    private static byte[] decodeFile(byte[] keyBytes, byte[] fileData)
            throws Exception {
        // Plain "AES" leaves mode and padding to the provider default, and init throws if keyBytes
        // is not a valid AES key length.
        SecretKeySpec sks = new SecretKeySpec(keyBytes, "AES");
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, sks);
        return c.doFinal(fileData);
    }

    // Color Emoji
    public static String getEmojiByUnicode(int unicode) {
        return new String(Character.toChars(unicode));
    }

    public static String getRandomEmoji() {
        int unicode = AppSettings.colorPalette[0];
        try {
            // Math.random stays below 1, so the index runs from 0 to length minus 1; on any
            // failure, the first palette entry is kept.
            unicode = AppSettings.colorPalette[(int) (Math.random() * AppSettings.colorPalette.length)];
        } catch (Exception ex) {
        }
        String emoji = "";
        try {
            emoji = getEmojiByUnicode(unicode);
        } catch (Exception ex) {
        }
        if (emoji == null)
            return "";
        return emoji;
    }

    public static String getRandomEmoji(int number) {
        if (number == 0)
            return "";
        String emoji = "";
        int unicode = AppSettings.colorPalette[0];
        // Each pick appends an emoji plus a space, so the result ends with a trailing space; a
        // failed pick is skipped and leaves fewer emojis. A negative number skips the loop and
        // returns an empty string.
        for (int i = 0; i < number; i++) {
            try {
                unicode = AppSettings.colorPalette[(int) (Math.random() * AppSettings.colorPalette.length)];
            } catch (Exception ex) {
                continue;
            }
            try {
                emoji += getEmojiByUnicode(unicode) + " ";
            } catch (Exception ex) {
                continue;
            }
        }
        if (emoji == null)
            return "";
        return emoji;
    }


    public static boolean isMainThread() {
        // True only when the calling thread's looper is the main looper; a thread with no looper
        // gets null and so gets false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Maps progress linearly: with min 0 and max 1, progress 2 gives 0.4 and progress 5 gives max,
     * and values outside 0..5 are not clamped.
     */
    public static float range(int progress, float min, float max) {
        //slide按width 5 格
        return min + progress * (max - min) / 5f;
    }


}

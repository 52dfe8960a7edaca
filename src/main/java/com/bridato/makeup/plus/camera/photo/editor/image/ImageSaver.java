package com.bridato.makeup.plus.camera.photo.editor.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.bridato.makeup.plus.camera.photo.editor.camera.FileNames;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.edit.logo.LogoDataManager;
import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.base.ui.TextDrawableFactory;
import com.elvaren.base.util.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Saves the app's photos: a bitmap becomes a JPEG in the save folder, with its EXIF date and
 * orientation, and a row in the MediaStore. The date stamp is burnt in when it shows.
 */
public class ImageSaver {

    // The handler hears this, with the date taken, once a photo is saved.
    public static final int MSG_SAVED = 4000;
    // ... and this when the picture could not be written.
    public static final int MSG_SAVE_FAILED = 5863;

    public interface SaveCallback {
        /** The saved photo's MediaStore Uri (null when saving failed) and the bitmap saved. */
        void onSaved(Uri uri, Bitmap bitmap);

        /** The saved file's Uri, and whether it is a file path. */
        void onSavedPath(Uri uri, boolean isFile);
    }

    /** A screen waiting for a save to finish. */
    public interface Pending {
    }

    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    private static ImageSaver instance;

    private final Context context;
    private final Handler handler;
    private Bitmap cachedBitmap;

    public ImageSaver(Context context, Handler handler) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        instance = this;
    }

    public static ImageSaver init(Context context, Handler handler) {
        return new ImageSaver(context, handler);
    }

    public static ImageSaver getInstance() {
        return instance;
    }

    /** IMG_yyyyMMdd_HHmmssSSS, as FileNames names photos. */
    public static String getImageFileName(long dateTaken) {
        return FileNames.formatFileName(dateTaken);
    }

    /** The date in EXIF's form, yyyy:MM:dd HH:mm:ss. */
    public static String formatDate(long dateTaken) {
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(dateTaken));
    }

    public void compressJpeg(Bitmap bitmap, OutputStream out) {
        bitmap.compress(Bitmap.CompressFormat.JPEG, AppSettings.jpegQuality, out);
    }

    public void writeExifAttributes(File file, String date, int orientation, Location location) throws IOException {
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME, date);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(toExifOrientation(orientation)));
        if (location != null) {
            exif.setLatLong(location.getLatitude(), location.getLongitude());
        }
        exif.saveAttributes();
    }

    private static int toExifOrientation(int degrees) {
        switch (degrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public Uri insertImageToMediaStore(ContentResolver resolver, String title, String name, long dateTaken,
                                       int orientation, String path, long size, Location location) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Since Android 10 the MediaStore sets the file path itself; the row names its folder.
            String folder = new File(path).getParent() + "/";
            if (folder.startsWith(root))
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, folder.substring(root.length()));
        } else {
            values.put(MediaStore.Images.ImageColumns.DATA, path);
        }
        values.put(MediaStore.Images.ImageColumns.SIZE, size);
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Saves the bitmap in the background as directory/filename; the callback hears of it on the
     * main thread. A bitmap larger than the picture limit is scaled down to it first; with the
     * stamp showing, the stamp is burnt in at the bottom left, at the size it shows on screen
     * (logoScale: the shown picture's width over the screen's).
     */
    public void saveImageAsync(Bitmap bitmap, ContentResolver resolver, String title, long dateTaken,
                               Location location, String directory, String filename, SaveCallback callback,
                               LogoDataManager.LogoSaveInfo logoInfo, float logoScale, boolean logoVisible) {
        Single.fromCallable(() -> {
            new File(directory).mkdirs();
            File file = new File(directory, filename);
            Bitmap picture = writePicture(bitmap, file, dateTaken, location, logoInfo, logoScale, logoVisible);
            Uri uri = insertImageToMediaStore(resolver, title, filename, dateTaken, 0, file.getAbsolutePath(), file.length(), location);
            return new Object[]{uri, picture};
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            callback.onSaved((Uri) result[0], (Bitmap) result[1]);
        }, error -> {
            Logger.e("saveImageAsync failed : " + error);
            callback.onSaved(null, bitmap);
        });
    }

    /**
     * Writes the picture as a JPEG file with its EXIF date: scaled down to the picture limit, the
     * stamp burnt in when it shows. Returns the picture written.
     */
    private Bitmap writePicture(Bitmap bitmap, File file, long dateTaken, Location location,
                                LogoDataManager.LogoSaveInfo logoInfo, float logoScale, boolean logoVisible) throws IOException {
        Bitmap picture = scaleToLimit(bitmap);
        if (logoVisible && logoInfo != null && logoInfo.getDate() != null)
            picture = burnStamp(picture, logoInfo.getDate(), logoScale);
        try (FileOutputStream out = new FileOutputStream(file)) {
            compressJpeg(picture, out);
        }
        writeExifAttributes(file, formatDate(dateTaken), 0, location);
        return picture;
    }

    private static Bitmap scaleToLimit(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= EngineConfig.MAX_PIC_SIZE)
            return bitmap;
        float scale = (float) EngineConfig.MAX_PIC_SIZE / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    private Bitmap burnStamp(Bitmap picture, TextDrawableFactory.TextDrawable stamp, float logoScale) {
        Bitmap out = picture.isMutable() ? picture : picture.copy(Bitmap.Config.ARGB_8888, true);
        float shownWidth = context.getResources().getDisplayMetrics().widthPixels * (logoScale > 0 ? logoScale : 1f);
        float scale = out.getWidth() / shownWidth;
        int w = Math.round(stamp.getContentWidth() * scale), h = Math.round(stamp.getContentHeight() * scale);
        int margin = out.getWidth() / 25;
        stamp.setBounds(margin, out.getHeight() - margin - h, margin + w, out.getHeight() - margin);
        stamp.draw(new Canvas(out));
        return out;
    }

    /**
     * The camera's "save the original" copy: the picture as it is, written beside the main one as
     * IMG_..._2.jpg in directory, with its EXIF date and its media store row.
     */
    public Uri saveOriginalImage(long dateTaken, Bitmap bitmap, ContentResolver resolver, String directory,
                                 Location location) throws IOException {
        new File(directory).mkdirs();
        String name = getImageFileName(dateTaken) + "_2.jpg";
        File file = new File(directory, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            compressJpeg(bitmap, out);
        }
        writeExifAttributes(file, formatDate(dateTaken), 0, location);
        return insertImageToMediaStore(resolver, name, name, dateTaken, 0, file.getAbsolutePath(), file.length(), location);
    }

    /** As saveOriginalImage, for a camera picture still in the sensor's orientation (mirrored on the front camera). */
    public Uri saveImageWithRotation(long dateTaken, Bitmap bitmap, ContentResolver resolver, boolean isFront,
                                     boolean isCropped, boolean isShotMute, int orientation, String directory,
                                     Location location) throws IOException {
        return saveOriginalImage(dateTaken, FileNames.rotateBitmap(bitmap, orientation, isFront), resolver, directory, location);
    }

    /**
     * Burns the date stamp into the picture, scaled by ratio (the shown picture's width over the
     * screen's). A picture that cannot be drawn on keeps no stamp; returns whether it went in.
     */
    public boolean insertLogo(Bitmap bitmap, TextDrawableFactory.TextDrawable date, float ratio, boolean visible) {
        if (!visible || date == null || bitmap == null || !bitmap.isMutable())
            return false;
        burnStamp(bitmap, date, ratio);
        return true;
    }

    /** Marks a saved picture whose stamp is burnt in ("L" in its EXIF user comment), as the editor reads it back. */
    public void writeUserComment(String path, LogoDataManager.LogoSaveInfo logoInfo, boolean logoInserted) throws IOException {
        if (!logoInserted || logoInfo == null || !logoInfo.isTagged())
            return;
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_USER_COMMENT, "L");
        exif.saveAttributes();
    }

    /** The media store row of a file written through the storage access framework. */
    public static Uri getExternalStorageUri(Context context, Uri documentUri) {
        return MediaStore.getMediaUri(context, documentUri);
    }

    /** The screen stops waiting; saves report through their own callbacks, so nothing is queued here. */
    public void removePending(Pending pending) {
    }

    /** Keeps the editor's current picture, the one an overwrite or a render starts from. */
    public void cacheBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }

    /**
     * Hands back, on the main thread, a new picture rendered from src through the filter state.
     * The engine stand-in has no GL, so the render is a copy of src.
     */
    public void getFullCapturedBitmap(Bitmap src, BitmapCallback callback, ShaderFilter renderState) {
        Single.fromCallable(() -> src.copy(Bitmap.Config.ARGB_8888, true))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onResult, error -> {
                    Logger.e("getFullCapturedBitmap failed : " + error);
                    callback.onResult(null);
                });
    }

    /**
     * Writes the picture over the album photo at path, stamp burnt in when it shows, and tells the
     * handler (message 4000, with the date taken) when done.
     */
    public void saveAlbumImageAsync(Activity activity, long dateTaken, Bitmap bitmap, ContentResolver resolver,
                                    Location location, String path, String name,
                                    LogoDataManager.LogoSaveInfo logoInfo, float logoScale, String title, boolean logoVisible) {
        Single.fromCallable(() -> {
            File file = new File(path);
            writePicture(bitmap, file, dateTaken, location, logoInfo, logoScale, logoVisible);
            return file;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(file -> {
            if (handler != null)
                handler.obtainMessage(MSG_SAVED, dateTaken).sendToTarget();
        }, error -> {
            Logger.e("saveAlbumImageAsync failed : " + error);
            if (handler != null)
                handler.sendEmptyMessage(MSG_SAVE_FAILED);
        });
    }
}

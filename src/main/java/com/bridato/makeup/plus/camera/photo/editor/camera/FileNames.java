/*
 * Static helpers for the camera's capture and save steps, holding no state of their own beyond the
 * AppSettings values they read. Captured bitmaps go through getBitmapWithFilterApplied, which
 * renders them off-screen through a shader filter with an orientation-dependent rotation and flip,
 * or through rotateBitmap for a plain rotate and mirror. Save paths are built from a millisecond
 * timestamp. toShareableUri turns a file URI into a FileProvider content URI on Android N and
 * later, copying SD card files into the cache first.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.elvaren.android.engine.base.EngineConfig;
import com.elvaren.android.engine.base.render.RenderMode;
import com.elvaren.android.engine.capture.PictureTaker;
import com.elvaren.android.engine.device.DeviceConfig;
import com.elvaren.android.engine.filter.ShaderFilter;
import com.elvaren.android.engine.view.ImageRenderer;
import com.elvaren.base.util.log.Logger;
import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;
import com.bridato.makeup.plus.camera.photo.editor.common.CameraLayoutManager;
import com.bridato.makeup.plus.camera.photo.editor.image.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FileNames {
    /**
     * Needs both the preference, on unless set to false, and a layout aspect ratio of at least
     * 1.7777778; with the preference off the layout manager is not queried.
     */
    public static boolean isFullRatioSupported(Context context) {
        boolean allowed = context.getSharedPreferences(AppSettings.prefName, Context.MODE_PRIVATE).getBoolean("pref_support_full_ratio", true);
        if (allowed) {
            float aspectRatio = CameraLayoutManager.getInstance2(context).getAspectRatio(context);
            allowed =  aspectRatio >= 1.7777778f;
        }

        return allowed;
    }

    /**
     * Shrinks pictureSize in place so its longer side becomes limitSize, keeping the aspect ratio
     * up to int truncation. With a limit of 4000, limitSize is 3212 and 5000x3000 scales by 0.6424
     * to 3212x1927.
     */
    public static void limitPictureSize(Point pictureSize){

        int origX = pictureSize.x;
        int origY = pictureSize.y;

        int limitSize = (int)(EngineConfig.PICTURE_SIZE_LIMIT * .803125f);


        float ratio = 1;
        // Sizes below the limit on both sides are left untouched
        if(pictureSize.x < EngineConfig.PICTURE_SIZE_LIMIT && pictureSize.y < EngineConfig.PICTURE_SIZE_LIMIT ){
            return;
        }else{

            // A side equal to the limit already triggers scaling; a square picture is scaled by
            // its y side, with the same result.
            if(origX > origY){
                ratio = (float) limitSize/origX;
            }else{
                ratio = (float) limitSize/origY;
            }

            origX = (int) (origX * ratio);
            origY = (int) (origY * ratio);

        }

        pictureSize.x = origX;
        pictureSize.y = origY;

        Logger.i("C.MAX_PIC_SIZE : " + EngineConfig.MAX_PIC_SIZE + " C.MAX_TEX_SIZE : " + EngineConfig.MAX_TEX_SIZE+" "+pictureSize.x+", "+pictureSize.y+" ratio : "+ratio);
    }

    /**
     * Renders bitmap through selectFilter off-screen and returns the result, or null when the
     * PictureTaker is not ready. onCaptureStart and onCaptureEnd bracket the render, and the taker
     * and renderer are both released before returning.
     */
    public static Bitmap getBitmapWithFilterApplied(Bitmap bitmap, int orientate, boolean isFront, boolean mirror, ShaderFilter selectFilter) {

        Logger.trace("trace crash getBitmapWithFilterApplied1");
        if (selectFilter != null) {
            selectFilter.onCaptureStart();
        }
        ImageRenderer glRenderer = new ImageRenderer(selectFilter);

        RenderMode renderMode = RenderMode.NORMAL;
        boolean flipHorizontal = false;
        boolean flipVertical = false;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Logger.i("getBitmapWithFilterApplied orientate : " + orientate);
        Logger.trace("trace crash getBitmapWithFilterApplied2 : " + orientate);
        // Mirroring only changes the result for the front camera
        switch (orientate) {
            case 0:
                flipHorizontal = true;
                if (isFront) {
                    renderMode = mirror ? RenderMode.ROTATION_180 : RenderMode.NORMAL;
                    flipVertical = mirror;
                } else {
                    renderMode = RenderMode.ROTATION_180;
                    flipVertical = false;
                }
                break;
            // A quarter turn swaps the output size, so a 4000x3000 input renders into 3000x4000;
            // case 270 does the same.
            case 90:
                flipHorizontal = false;
                flipVertical = isFront ? !mirror : true;
                renderMode = RenderMode.ROTATION_270;

                width = bitmap.getHeight();
                height = bitmap.getWidth();

                break;
            case 180:
                flipHorizontal = true;
                if (isFront) {
                    renderMode = mirror ? RenderMode.NORMAL : RenderMode.ROTATION_180;
                    flipVertical = mirror;
                } else {
                    renderMode = RenderMode.NORMAL;
                    flipVertical = false;
                }
                break;
            case 270:
                flipHorizontal = false;
                flipVertical = isFront ? !mirror : true;
                renderMode = RenderMode.ROTATION_90;
                width = bitmap.getHeight();
                height = bitmap.getWidth();
                break;
        }

        // An orientate other than 0, 90, 180 or 270 arrives here with NORMAL mode, no flips and
        // the input's own size.
        Logger.trace("trace crash getBitmapWithFilterApplied3 : " + orientate);
        glRenderer.setRotation(renderMode, flipHorizontal, flipVertical);
        Logger.trace("trace crash getBitmapWithFilterApplied4");
        PictureTaker mPictureTaker = new PictureTaker(width, height);
        mPictureTaker.setRenderer(glRenderer);

        Logger.trace("trace crash getBitmapWithFilterApplied5");
        glRenderer.setImageBitmap(bitmap, false);

        Logger.trace("trace crash getBitmapWithFilterApplied6");

        Bitmap takenBitmap = null;
        // With a mutable input on KitKat or later, the input bitmap is handed to captureInto;
        // otherwise it is recycled before capture() builds a new one, so in that branch callers
        // must not touch the passed bitmap again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && bitmap.isMutable() || bitmap.isRecycled()) {
            if (mPictureTaker.isReady()) {
                takenBitmap = mPictureTaker.captureInto(bitmap);
            }
        } else {
            bitmap.recycle();
            if (mPictureTaker.isReady()) {
                takenBitmap = mPictureTaker.capture();
            }
        }

        Logger.i("getBitmapWithFilterApplied takenTimeBitmap");


        Logger.trace("trace crash getBitmapWithFilterApplied7");
        mPictureTaker.release();
        glRenderer.release();
        if (selectFilter != null) {
            selectFilter.onCaptureEnd();
        }

        Logger.trace("trace crash getBitmapWithFilterApplied8");
        return takenBitmap;
    }

    /**
     * The input is never recycled here. With mirroring requested and DeviceConfig.skipMirror off,
     * the rotated image is redrawn into a same-size ARGB_8888 bitmap flipped horizontally about
     * its centre, and the intermediate is recycled unless createBitmap handed back the source
     * itself.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegree, boolean isMirror) {
        Bitmap finalBitmap = null;

            if (isMirror && !DeviceConfig.skipMirror) {
                Bitmap tempBitmap;
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateDegree);
                tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);

                matrix = new Matrix();
                finalBitmap = Bitmap.createBitmap(tempBitmap.getWidth(),tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(finalBitmap);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                matrix.setScale(-1, 1, finalBitmap.getWidth() / 2, finalBitmap.getHeight() / 2);
                canvas.drawBitmap(tempBitmap, matrix, paint);
                if (tempBitmap != null && tempBitmap != bitmap && !tempBitmap.isRecycled()) {
                    tempBitmap.recycle();
                }
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotateDegree);
                finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

        return finalBitmap;
    }

    /**
     * Divides the screen height by the picture height the ratio would need at full screen width:
     * 1.77777777777778 for PIC_FULL, 1.33333333333333 for PIC_4X3, 1 for anything else, null
     * included. On a 1080x2340 screen PIC_FULL gives h = 1920 and 2340 / 1920 = 1.21875.
     */
    public static float getPictureAspectRatio(PictureRatio selectPictureRatio) {

        int w = AppSettings.screenSize.x;
        // The cast truncates, so PIC_4X3 on a 1080 wide screen gives 1439, not 1440.
        int h = (int) (w * (selectPictureRatio == PictureRatio.PIC_FULL ? 1.77777777777778 : (selectPictureRatio == PictureRatio.PIC_4X3) ? 1.33333333333333 : 1));

        return (float) AppSettings.screenSize.y / h;
    }

    /**
     * Below Android N source is returned unchanged. Otherwise the content URI uses the authority
     * package name plus ".provider", so that FileProvider's paths must cover both the cache
     * directory and external storage.
     */
    public static Uri toShareableUri(Activity activity, Uri source) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return source;

        String sdcardPath = StorageUtils.getSdCardPath(activity);

        boolean isFromSdcard = source.toString().contains(sdcardPath);
        Logger.i( "robin Nougat file share, is from Sd ? " + isFromSdcard);

        String extension = ".jpg";
        // Only a .png ending keeps its extension; anything else is shared as .jpg. A failed copy
        // leaves source unchanged.
        if (isFromSdcard) {
            // copy to app cache

            if (source.toString().endsWith(".png")) {
                extension = ".png";
            }

            if (copyToCache(activity, source, extension)) {
                source = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(activity.getCacheDir(), "/sharedPicture" + extension));
            } else {
                Logger.i( "robin fail to create file");
            }

        } else {
            // The URI text is split around the external storage root and the last piece is
            // resolved as a path under that root.
            String[] expArr = (source.toString().split(Environment.getExternalStorageDirectory().toString()));
            if (expArr != null && expArr.length > 0) {
                source = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory(), expArr[expArr.length - 1]));
            } else {
                Logger.i( "robin fail to make content uri");
            }
        }

        Logger.d( "robin converted uri : " + source);


        return source;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static boolean copyToCache(Context context, Uri source, String extension) {
        String srcPath = source.getPath();
        String dstPath = context.getCacheDir() + "/sharedPicture" + extension;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        File oldFile = new File(context.getCacheDir(), "sharedPicture" + extension);
        if (oldFile.exists()) {
            Logger.i( "robin delete old shared file");
            oldFile.delete();
        }

        try {
            bis = new BufferedInputStream(new FileInputStream(srcPath));
            bos = new BufferedOutputStream(new FileOutputStream(dstPath, false));
            byte[] buf = new byte[1024];
            int count;
            while ((count = bis.read(buf)) != -1) {
                bos.write(buf, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (bis != null) bis.close();
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Builds videoDirectory, a slash, IMG_ plus the timestamp to the millisecond, and .jpg; two
     * photos in the same millisecond get the same path.
     */
    public static String getPhotoPath(long timeStamp) {
        String fileName = formatFileName(timeStamp);
        fileName = fileName + ".jpg";
        String path = AppSettings.videoDirectory;
        if (fileName.equals("")) {
            path = Uri.parse(path).getPath();
        }
        return path + "/" + fileName;
    }

    /**
     * Same stem as getPhotoPath with _2 before .jpg, so both photos from one timestamp sit side by
     * side.
     */
    public static String getSecondaryPhotoPath(long timeStamp) {
        String fileName = formatFileName(timeStamp);
        fileName = fileName + "_2" + ".jpg";
        String path = AppSettings.videoDirectory;
        if (fileName.equals("")) {
            path = Uri.parse(path).getPath();
        }
        return path + "/" + fileName;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatFileName(long dateTaken) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTaken);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        return "IMG_" + dateFormat.format(calendar.getTime());
    }

    /**
     * Maps step 0..5 linearly onto min..max without clamping: step 2 over 0..1 gives 0.4, step 6
     * overshoots to 1.2.
     */
    public static float interpolate(int stepCounter, float min, float max) {
        return (max - min) * stepCounter / 5f + min;
    }

    /** Maps a 0..100 slider value onto min..max. */
    public static float scaleRange(int value, float min, float max) {
        // Not clamped: 50 over 0.2..1.0 gives 0.6, while 150 passes max to 1.4.
        return (max - min) * value / 100f + min;
    }

    /** Keeps value within min..max. */
    public static float clamp(int value, float min, float max) {
        // If min exceeds max the result is min, since the outer Math.max decides last.
        return Math.max(min, Math.min(max, value));
    }
}

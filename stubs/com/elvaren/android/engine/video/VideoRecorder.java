// Stand-in for the render/camera engine's recorder (not available here): there is no encoder, so a
// recording is an MP4 file that holds only its file-type header. It keeps the recording state, tells
// the preview's handler when recording has stopped (5883) and when the file is ready to save (5885),
// and saving adds the file to the media store and hands its URI to the observer.
package com.elvaren.android.engine.video;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elvaren.android.engine.view.PreviewView;
import com.elvaren.base.util.UiHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.Observer;

public class VideoRecorder {

    public static final int MSG_STOPPED = 5883;
    public static final int MSG_SAVE = 5885;
    // an ISO base media file-type box: size 24, "ftyp", brand "isom", version 0x200, "isommp41"
    private static final byte[] FILE_TYPE = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm',
            0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private static final VideoRecorder instance = new VideoRecorder();
    private static String savePath;

    private UiHandler handler;
    private Location location;

    public static VideoRecorder getInstance() {
        return instance;
    }

    public static String getSaveDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/CandyCam";
    }

    public static boolean hasSaveFile() {
        return savePath != null && new File(savePath).exists();
    }

    public static String getSavePath() {
        return savePath;
    }

    public static int getMinFreeSpaceMB() {
        return 50;
    }

    public int getMaxFileSizeMB() {
        return 4000;
    }

    /** Starts a recording into a new file; false when the file cannot be made. */
    public boolean start(PreviewView preview, VideoRatio ratio, int orientation, boolean mirror, UiHandler handler,
                         int width, int height, int bitrate) {
        this.handler = handler;
        File dir = new File(getSaveDir());
        String name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date()) + ".mp4";
        File file = new File(dir, name);
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(FILE_TYPE);
            out.close();
        } catch (IOException e) {
            return false;
        }
        savePath = file.getAbsolutePath();
        preview.setRecording(true);
        return true;
    }

    /** Ends the recording and asks for it to be saved. */
    public void stop(PreviewView preview) {
        preview.setRecording(false);
        if (handler != null) {
            handler.sendEmptyMessage(MSG_STOPPED);
            handler.sendEmptyMessage(MSG_SAVE);
        }
    }

    /** Ends the recording and throws the file away. */
    public void finish(PreviewView preview) {
        preview.setRecording(false);
        if (savePath != null)
            new File(savePath).delete();
        savePath = null;
        if (handler != null)
            handler.sendEmptyMessage(MSG_STOPPED);
    }

    public void save(PreviewView preview, UiHandler handler, ContentResolver resolver, Observer<Uri> observer,
                     int width, Location location) {
        File file = savePath == null ? null : new File(savePath);
        if (file == null || !file.exists()) {
            observer.onError(new IOException("no recording to save"));
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        if (location != null) {
            values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
        }
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        observer.onNext(uri != null ? uri : Uri.fromFile(file));
    }

    /** Re-reads the free space and the file size while recording; they are read on demand here. */
    public void updateStatus() {
    }
}

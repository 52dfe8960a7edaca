package com.bridato.makeup.plus.camera.photo.editor.image;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.List;

/**
 * Where photos can be saved: the shared (internal) storage and a removable card, their free space,
 * and the paths behind the folder Uris of the system folder picker.
 */
public class StorageUtils {

    // below this many free bytes a volume counts as full
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    private static boolean hasFreeSpace(File dir) {
        if (dir == null || !dir.exists())
            return false;
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() >= MIN_FREE_BYTES;
    }

    /** The shared storage is mounted and has room. */
    public static boolean isInternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasFreeSpace(Environment.getExternalStorageDirectory());
    }

    /** A removable card is mounted and has room. */
    public static boolean isExternalStorageAvailable(Context context) {
        String path = getExternalStoragePath(context);
        return path != null && hasFreeSpace(new File(path));
    }

    /** The root of the removable card, or null when there is none. */
    public static String getExternalStoragePath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        for (File dir : dirs) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                // .../Android/data/<package>/files lies four levels below the card's root
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }

    /** The removable card's root, or the shared storage's when there is no card. */
    public static String getSdCardPath(Context context) {
        String path = getExternalStoragePath(context);
        return path != null ? path : Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** A document Uri of a documents provider (as the folder picker's answer is turned into). */
    public static boolean isDocumentUri(Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme()))
            return false;
        List<String> segments = uri.getPathSegments();
        return segments.size() >= 2 && "document".equals(segments.get(segments.size() - 2));
    }

    /**
     * The file path behind a document Uri of the storage provider: "primary:DCIM/A" is DCIM/A on
     * the shared storage, "1234-5678:DCIM/A" is DCIM/A on the card with that id. A plain path or a
     * file Uri is its own path.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (!isDocumentUri(uri))
            return uri.getPath();
        String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
        String relative = split.length > 1 ? split[1] : "";
        String root = "primary".equalsIgnoreCase(split[0])
                ? Environment.getExternalStorageDirectory().getAbsolutePath()
                : "/storage/" + split[0];
        return relative.isEmpty() ? root : root + "/" + relative;
    }

    /** The path (or folder Uri) lies on the removable card. */
    public static boolean isPathOnExternal(Context context, String path) {
        if (path == null)
            return false;
        Uri uri = Uri.parse(path);
        if (isDocumentUri(uri))
            return !DocumentsContract.getDocumentId(uri).startsWith("primary:");
        String external = getExternalStoragePath(context);
        return external != null && path.startsWith(external);
    }
}

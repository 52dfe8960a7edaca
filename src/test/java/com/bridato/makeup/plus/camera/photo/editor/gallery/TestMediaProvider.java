package com.bridato.makeup.plus.camera.photo.editor.gallery;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The device's media store for tests: one SQLite table of files holding the rows a test inserts.
 * content://media/external/images/media and .../video/media see the images or the videos of it,
 * .../file all of them; a "LIMIT n" at the end of the sort order limits the rows, as the media
 * store allows.
 */
public class TestMediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_display_name TEXT, bucket_id INTEGER,"
                + " parent INTEGER, media_type INTEGER, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER,"
                + " orientation INTEGER, duration INTEGER, relative_path TEXT, latitude REAL, longitude REAL)");
        return true;
    }

    private static String typeOf(Uri uri) {
        String path = uri.getPath();
        if (path.contains("/images/"))
            return "media_type = 1";
        if (path.contains("/video/"))
            return "media_type = 3";
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        String type = typeOf(uri);
        if (type != null)
            builder.appendWhere(type);
        if (uri.getPathSegments().size() > 0 && uri.getLastPathSegment().matches("\\d+"))
            builder.appendWhere((type != null ? " AND " : "") + "_id = " + uri.getLastPathSegment());
        String limit = null;
        if (sortOrder != null && sortOrder.toUpperCase().contains(" LIMIT ")) {
            int at = sortOrder.toUpperCase().lastIndexOf(" LIMIT ");
            limit = sortOrder.substring(at + 7).trim();
            sortOrder = sortOrder.substring(0, at);
        }
        // a selection that begins with AND (as the loader writes one for a folder) joins the type
        if (selection != null && selection.trim().toUpperCase().startsWith("AND "))
            selection = selection.trim().substring(4);
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String type = typeOf(uri);
        if (type != null && !values.containsKey("media_type"))
            values.put("media_type", type.endsWith("1") ? 1 : 3);
        // as the device's media store does, a row given its folder and name gets its path,
        // folder name and date
        if (!values.containsKey("_data") && values.containsKey("relative_path")) {
            String folder = values.getAsString("relative_path");
            values.put("_data", android.os.Environment.getExternalStorageDirectory() + "/" + folder + values.getAsString("_display_name"));
            values.put("bucket_display_name", new java.io.File(folder).getName());
        }
        if (!values.containsKey("date_modified"))
            values.put("date_modified", System.currentTimeMillis() / 1000);
        long id = db.insert("files", null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    /** As the device's media store does, deleting a row deletes its file. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        try (Cursor rows = db.query("files", new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (rows.moveToNext())
                if (rows.getString(0) != null)
                    new java.io.File(rows.getString(0)).delete();
        }
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

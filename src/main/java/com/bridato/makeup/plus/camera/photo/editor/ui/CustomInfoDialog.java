/*
 * Shows the details of one album file as a plain padded text dialog. The path and the video flag
 * are fixed at construction. onCreate builds a single TextView from describe(), which reads the
 * name, folder, date and size from the file system. It reads the resolution from the media
 * metadata for a video, or from a bounds-only image decode otherwise.
 */
package com.bridato.makeup.plus.camera.photo.editor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.Window;
import android.widget.TextView;

import java.io.File;

/**
 * The details of a photo or a video of the album: name, folder, date, size and resolution.
 */
public class CustomInfoDialog extends Dialog {

    private final String path;
    private final boolean isVideo;

    public CustomInfoDialog(Context context, String path, boolean isVideo) {
        super(context);
        this.path = path;
        this.isVideo = isVideo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window feature can no longer be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView text = new TextView(getContext());
        // 20 dp in pixels, for example 40 at a density of 2.
        int padding = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(describe());
        setContentView(text);
    }

    /** One line each: name, folder, date, size, resolution. */
    String describe() {
        File file = new File(path);
        StringBuilder info = new StringBuilder()
                .append(file.getName()).append('\n')
                .append(file.getParent()).append('\n')
                .append(DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified())).append('\n')
                .append(Formatter.formatFileSize(getContext(), file.length())).append('\n');
        // Both stay 0 when reading fails, and 0 suppresses the resolution line.
        int width = 0, height = 0;
        if (isVideo) {
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(path);
                // The metadata comes back as strings; a missing key parses to 0, and a non-numeric
                // value throws into the catch below, which drops the resolution.
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                // an unreadable video shows no resolution
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so no pixel memory is allocated; on failure outWidth and
            // outHeight are negative, which the check below filters out.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }
        // A resolution is added only when both sides are positive, so a partial read, such as a
        // width with no height, shows nothing.
        if (width > 0 && height > 0)
            info.append(width).append(" x ").append(height);
        // Trimming removes the trailing newline left when no resolution line was added.
        return info.toString().trim();
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}

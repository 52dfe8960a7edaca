package com.bridato.makeup.plus.camera.photo.editor.manager;

import android.graphics.Bitmap;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The captures still being written. Each bitmap handed to a save is kept with whether its save
 * has let go of it (true), so the camera can free it; none is pending once all have.
 */
public class ImageSaveManager {

    private static final ImageSaveManager instance = new ImageSaveManager();

    private final ConcurrentHashMap<Bitmap, Boolean> bitmaps = new ConcurrentHashMap<>();

    public static ImageSaveManager getInstance() {
        return instance;
    }

    public ConcurrentHashMap<Bitmap, Boolean> getBitmapMap() {
        return bitmaps;
    }

    public int getPendingCount() {
        int pending = 0;
        for (Boolean released : bitmaps.values()) {
            if (!released)
                pending++;
        }
        return pending;
    }
}

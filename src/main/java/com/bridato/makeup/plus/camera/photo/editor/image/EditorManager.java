package com.bridato.makeup.plus.camera.photo.editor.image;

/**
 * The editor's shared helpers, kept for the app's lifetime; a screen that closes the app's work
 * (an external request finishing) releases them.
 */
public class EditorManager {

    private static EditorManager instance;

    public static synchronized EditorManager getInstance() {
        if (instance == null)
            instance = new EditorManager();
        return instance;
    }

    public void release() {
        synchronized (EditorManager.class) {
            instance = null;
        }
    }
}

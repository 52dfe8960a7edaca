package com.bridato.makeup.plus.camera.photo.editor.image;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The editor's shared helpers, kept for the app's lifetime; a screen that closes the app's work
 * (an external request finishing) releases them.
 */
public class EditorManager {

    private static EditorManager instance;

    // the app's one network queue (downloads such as the home screen's curation videos)
    private RequestQueue requestQueue;

    public static synchronized EditorManager getInstance() {
        if (instance == null)
            instance = new EditorManager();
        return instance;
    }

    public void addToRequestQueue(Context context, Request<?> request) {
        if (requestQueue == null) {
            File cache = new File(context.getApplicationContext().getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cache), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        requestQueue.add(request);
    }

    /** Drops the queued and running requests tagged with tag. */
    public void cancelRequests(String tag) {
        if (requestQueue != null)
            requestQueue.cancelAll(tag);
    }

    public void release() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        synchronized (EditorManager.class) {
            instance = null;
        }
    }
}

/*
 * Pairs a Uri with an integer index.
 */
package com.bridato.makeup.plus.camera.photo.editor.model;

import android.net.Uri;

public class UriItem {
    public Uri uri;
    public int index;
}

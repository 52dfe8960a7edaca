/*
 * Callback that receives the Uri of an image once it is saved or once it is shared.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

import android.net.Uri;

public interface ResultListener {
    public void onSaved(Uri uri);
    public void onShared(Uri uri);
}

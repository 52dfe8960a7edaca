/*
 * Callback with one no-argument method that reports an operation failed.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

public interface FailureListener {
    public void onFailed();
}

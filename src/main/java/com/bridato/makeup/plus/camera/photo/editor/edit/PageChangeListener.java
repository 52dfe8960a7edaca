/*
 * Callback with one no-argument method that signals a page change.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

public interface PageChangeListener {
    public void pageChanged();
}

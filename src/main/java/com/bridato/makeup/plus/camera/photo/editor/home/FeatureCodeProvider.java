/*
 * Declares a lookup from a string to an integer feature code, plus back-press handling.
 */
package com.bridato.makeup.plus.camera.photo.editor.home;

public interface FeatureCodeProvider {
    int getFeatureCode(String str);

    boolean onBackPressed();
}

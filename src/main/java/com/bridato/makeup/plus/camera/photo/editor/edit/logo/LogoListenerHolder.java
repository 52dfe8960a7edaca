/*
 * Declares the empty listener interface that LogoAdapter stores and hands to its holders.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit.logo;

public class LogoListenerHolder {

    public interface LogoStateListener {
    }
}

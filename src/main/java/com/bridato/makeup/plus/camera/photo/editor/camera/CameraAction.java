/*
 * Lists the three commands a camera can be given: start, stop and change.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

public enum CameraAction {
    START, STOP, CHANGE
}

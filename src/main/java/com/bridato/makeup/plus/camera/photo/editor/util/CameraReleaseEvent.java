/*
 * Empty type with no fields or methods; only its type carries meaning.
 */
package com.bridato.makeup.plus.camera.photo.editor.util;

public class CameraReleaseEvent {

}

/*
 * Opens the shared external editor with navFunction "nav_face_edit".
 */
package com.bridato.makeup.plus.camera.photo.editor.extern;

public class ActivityExternBeautyEdit extends ActivityExternEditBase {
    @Override
    protected String getNavFunction() {
        return "nav_face_edit";
    }
}

/*
 * Empty holder class whose only member is an empty nested Entry class.
 */
package com.bridato.makeup.plus.camera.photo.editor.edit;

public class EditResultHolder {
    public static class Entry {
    }
}

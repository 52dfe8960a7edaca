/*
 * Declares four named slide phases; the enum has no fields or methods.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

public enum SlidePhase {

    RESET,
    FIRST,
    BETWEEN,
    LAST

}

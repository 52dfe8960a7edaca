/*
 * Carries the chosen PictureRatio, set once in the constructor into a final field and read back
 * through ratio().
 */
package com.bridato.makeup.plus.camera.photo.editor.camera.event;

import com.bridato.makeup.plus.camera.photo.editor.camera.PictureRatio;

/**
 * The user picked a picture ratio.
 */
public class RatioSelectedEvent {

    private final PictureRatio ratio;

    public RatioSelectedEvent(PictureRatio ratio) {
        this.ratio = ratio;
    }

    public PictureRatio ratio() {
        return ratio;
    }
}

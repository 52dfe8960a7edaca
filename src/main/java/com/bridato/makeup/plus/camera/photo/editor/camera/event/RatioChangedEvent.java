package com.bridato.makeup.plus.camera.photo.editor.camera.event;

import com.bridato.makeup.plus.camera.photo.editor.camera.PictureRatio;

/**
 * The picture ratio of the camera has changed.
 */
public class RatioChangedEvent {

    private final PictureRatio ratio;

    public RatioChangedEvent(PictureRatio ratio) {
        this.ratio = ratio;
    }

    public PictureRatio ratio() {
        return ratio;
    }
}

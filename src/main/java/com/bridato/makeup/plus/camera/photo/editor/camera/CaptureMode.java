/*
 * Two capture modes, picture and video, each answering through isVideo whether it records video.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

public enum CaptureMode {
    PICTURE {
        @Override
        public boolean isVideo() {
            return false;
        }
    },
    VIDEO {
        @Override
        public boolean isVideo() {
            return true;
        }
    };

    /**
     * Each constant overrides this; only VIDEO returns true.
     */
    public abstract boolean isVideo();
}

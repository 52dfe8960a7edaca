/*
 * Maps three flash settings onto the legacy android.hardware.Camera.Parameters flash-mode strings,
 * each constant overriding the abstract getValue with its matching string.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.hardware.Camera;

public enum FlashMode {

    OFF {
        @Override
        public String getValue() {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
    },

    AUTO {
        @Override
        public String getValue() {
            return Camera.Parameters.FLASH_MODE_AUTO;
        }
    },

    TORCH {
        @Override
        public String getValue() {
            return Camera.Parameters.FLASH_MODE_TORCH;
        }
    };

    public abstract String getValue();

}

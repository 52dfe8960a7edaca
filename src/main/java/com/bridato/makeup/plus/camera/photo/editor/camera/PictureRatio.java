package com.bridato.makeup.plus.camera.photo.editor.camera;

/**
 * Picture aspect ratios, each returning a text form from getRatio; PIC_4X3 gives "3:4", ordered
 * opposite to its name.
 */
public enum PictureRatio {
    PIC_4X3 {
        @Override
        public String getRatio() {
            return "3:4";
        }
    },
    PIC_1X1 {
        @Override
        public String getRatio() {
            return "1:1";
        }
    },
    PIC_FULL {
        @Override
        public String getRatio() {
            return "full";
        }
    };

    public abstract String getRatio();
}

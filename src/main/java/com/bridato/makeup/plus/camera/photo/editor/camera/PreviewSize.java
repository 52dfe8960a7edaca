/*
 * Derives an even preview width and height from the screen size stored in AppSettings and a
 * picture ratio, which must be set beforehand; the width is always the screen width.
 */
package com.bridato.makeup.plus.camera.photo.editor.camera;

import com.bridato.makeup.plus.camera.photo.editor.common.AppSettings;

public class PreviewSize {

    private int width;

    private int height;

    public PreviewSize(PictureRatio ratio) {
        computeSize(ratio);
    }

    public void computeSize(PictureRatio ratio) {

        width = AppSettings.screenSize.x;
        if (ratio == PictureRatio.PIC_FULL) {
            height = AppSettings.screenSize.y;
        } else {
            // Any ratio other than full and 4x3 gives a square. Example: width 1080 at 4x3 gives
            // 1439.99..., which truncates to 1439 and the even rule raises to 1440.
            double scale = ratio == PictureRatio.PIC_4X3 ? 1.33333333333333 : 1.0;
            height = (int) (double) (AppSettings.screenSize.x * scale);

        }

        // keep both dimensions even
        if (width % 2 == 1) {
            width += 1;
        }

        if (height % 2 == 1) {
            height += 1;
        }

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}

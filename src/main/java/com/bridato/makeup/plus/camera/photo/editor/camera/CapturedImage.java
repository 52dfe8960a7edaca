package com.bridato.makeup.plus.camera.photo.editor.camera;

import android.graphics.Bitmap;

/**
 * One capture on its way to the result: the picture, its mirrored copy and the overlay (sticker)
 * drawn over it.
 */
public class CapturedImage {

    public Bitmap mirrorBitmap;
    public Bitmap mainBitmap;
    public Bitmap overlayBitmap;
    // set once the picture has been cut to the chosen ratio
    public boolean cropped;
    // taken from a preview frame instead of the camera's picture
    public boolean isFromPreview;

    public CapturedImage(Bitmap mirrorBitmap, Bitmap mainBitmap, Bitmap overlayBitmap) {
        this.mirrorBitmap = mirrorBitmap;
        this.mainBitmap = mainBitmap;
        this.overlayBitmap = overlayBitmap;
    }
}

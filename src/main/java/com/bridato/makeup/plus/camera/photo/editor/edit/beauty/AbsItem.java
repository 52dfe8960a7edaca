package com.bridato.makeup.plus.camera.photo.editor.edit.beauty;

/**
 * One overlay of the abs/chest list: its thumbnail and the overlay picture it lays on the photo.
 */
public class AbsItem {

    private final int thumbResource;
    private final int imageResource;

    public AbsItem(int thumbResource, int imageResource) {
        this.thumbResource = thumbResource;
        this.imageResource = imageResource;
    }

    public int getThumbResource() {
        return thumbResource;
    }

    public int getImageResource() {
        return imageResource;
    }

    /** What the download panel shows while the locked overlay unlocks: its thumbnail. */
    public int getDownloadKey() {
        return thumbResource;
    }
}

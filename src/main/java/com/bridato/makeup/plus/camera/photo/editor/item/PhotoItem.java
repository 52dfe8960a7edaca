package com.bridato.makeup.plus.camera.photo.editor.item;

/**
 * One photo of a gallery list: where it is, when it was changed, its folder, the date section it
 * stands in and that section's header.
 */
public class PhotoItem<H> {

    public int itemId;
    public String path;
    public String dateModified;
    public String bucketName;
    private String bucket;
    private int position;
    private H header;

    public PhotoItem(int itemId, H header) {
        this.itemId = itemId;
        this.header = header;
    }

    /** The date section's key. */
    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /** The section number. */
    public void setPosition(int position) {
        this.position = position;
    }

    public void setHeader(H header) {
        this.header = header;
    }
}

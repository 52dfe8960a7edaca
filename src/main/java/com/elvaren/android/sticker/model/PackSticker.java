package com.elvaren.android.sticker.model;

/**
 * A locked pack: its stickers come with a companion app that is not installed.
 */
public class PackSticker extends Sticker {

    private final String packageName;

    public PackSticker(String packageName, String key, int count) {
        super(key, count);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}

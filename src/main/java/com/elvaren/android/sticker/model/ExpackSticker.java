package com.elvaren.android.sticker.model;

/**
 * An unlocked pack: its stickers are read from the installed companion app's resources.
 */
public class ExpackSticker extends Sticker {

    private final String packageName;

    public ExpackSticker(String packageName, String key, int count) {
        super(key, count);
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}

package com.elvaren.android.sticker.model;

/**
 * A pack whose stickers ship with the app.
 */
public class LocalSticker extends Sticker {

    public LocalSticker(String key, int count) {
        super(key, count);
    }
}

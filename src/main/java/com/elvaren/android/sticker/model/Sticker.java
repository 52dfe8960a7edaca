package com.elvaren.android.sticker.model;

/**
 * One sticker pack of the picker: its key (the prefix of its drawables, "<key>_<n>", "<key>_icon")
 * and how many stickers it holds.
 */
public class Sticker {

    private final String key;
    private final int count;

    public Sticker(String key, int count) {
        this.key = key;
        this.count = count;
    }

    public String getKey() {
        return key;
    }

    public int getCount() {
        return count;
    }
}

package com.elvaren.android.sticker.config;

/** Where the sticker packs are downloaded from; the camera sets it from its preferences. */
public class StickerConfig {
    public static String serverUrl;
}

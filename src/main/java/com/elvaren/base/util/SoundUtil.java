/*
 * Plays the shutter click through one MediaActionSound, created lazily on first call under the
 * class lock.
 */
package com.elvaren.base.util;

import android.media.MediaActionSound;

/**
 * The camera's shutter sound.
 */
public class SoundUtil {

    private static MediaActionSound sound;

    public static synchronized void play() {
        if (sound == null)
            sound = new MediaActionSound();
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }
}

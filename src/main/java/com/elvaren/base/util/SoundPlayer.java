package com.elvaren.base.util;

import android.media.MediaPlayer;

/**
 * A player for the app's sounds.
 */
public class SoundPlayer extends MediaPlayer {
}

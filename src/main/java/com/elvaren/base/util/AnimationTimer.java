package com.elvaren.base.util;

import android.animation.TimeAnimator;

/**
 * A timer that ticks once per animation frame.
 */
public class AnimationTimer extends TimeAnimator {
}

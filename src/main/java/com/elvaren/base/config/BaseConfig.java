package com.elvaren.base.config;

import android.graphics.Point;

/**
 * Screen and layout values that the base activity measures once and every screen reads.
 */
public class BaseConfig {
    // the real size of the display, in pixels, set by JPActivity.initBase
    public static Point screenSize;
    public static int topMenuHeight = 0;
    public static int bottomMenuHeight = 0;
}

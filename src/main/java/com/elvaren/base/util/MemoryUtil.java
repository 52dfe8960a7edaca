package com.elvaren.base.util;

/**
 * Frees memory when a screen lets go of its bitmaps.
 */
public class MemoryUtil {

    public static void release() {
        System.gc();
    }
}

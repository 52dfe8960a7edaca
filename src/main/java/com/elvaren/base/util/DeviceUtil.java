package com.elvaren.base.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The fonts the app draws its text with (the app ships no font file: system faces).
 */
public class DeviceUtil {

    /** The app's face for labels and buttons. */
    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /** The system's default face. */
    public static Typeface getDefaultTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}

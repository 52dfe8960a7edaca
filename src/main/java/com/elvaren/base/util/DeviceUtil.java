package com.elvaren.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;

/**
 * The fonts the app draws its text with (the app ships no font file: system faces), and the
 * screen's size class and width, and whether Google Play services are installed.
 */
public class DeviceUtil {

    /** The screen's size class (Configuration.SCREENLAYOUT_SIZE_SMALL ... XLARGE). */
    public static int getScreenType(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Whether Google Play services are installed on the device. */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return PackageUtil.isInstalled("com.google.android.gms", context);
    }

    /** The app's face for labels and buttons. */
    public static Typeface getTypeface(Context context) {
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /** The face of the date stamps' labels. */
    public static Typeface getLogoTypeface(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    /** The system's default face. */
    public static Typeface getDefaultTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}

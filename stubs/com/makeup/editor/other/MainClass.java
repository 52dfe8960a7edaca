// Stand-in for the ad network's banner helper (an ad service, not rebuilt here): no banner shows.
package com.makeup.editor.other;

import android.app.Activity;

public class MainClass {

    /** Would fill the view named viewName with the banner placed under bannerName. */
    public static void showBannerWithNameView(String bannerName, Activity activity, String viewName) {
    }
}

// Stand-in for the ad network's helper (an ad service, not rebuilt here): it loads and shows no ad.
package com.makeup.editor;

import android.app.Activity;

public class AdsUtil {

    public static void start(Activity activity) {
    }

    /** Would show the interstitial placed under the name; there are no ads here. */
    public static void loadAndRunads(Activity activity, String placement) {
    }
}

package com.elvaren.base.util;

import android.content.Context;

/**
 * Whether the camera can shoot HDR. The app's camera engine has no HDR mode, so no device
 * supports it here.
 */
public class HdrUtil {

    public static boolean isHdrSupported(Context context) {
        return false;
    }
}

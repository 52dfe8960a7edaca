/*
 * Reports whether a package is installed.
 */
package com.elvaren.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether another app is installed.
 */
public class PackageUtil {

    public static boolean isInstalled(String packageName, Context context) {
        try {
            // Flags 0 ask for no extra info; a missing package throws NameNotFoundException, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

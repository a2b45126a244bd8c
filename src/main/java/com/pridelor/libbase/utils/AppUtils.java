/*
 * Reads the package name and this package's versionCode through the PackageManager.
 */
package com.pridelor.libbase.utils;

import android.content.Context;

public class AppUtils {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}

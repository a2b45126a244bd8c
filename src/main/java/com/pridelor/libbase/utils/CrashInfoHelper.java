/*
 * Joins the package name, version code, brand, model and Android release with single spaces, for
 * example "pkg 12 Brand Model 14". The version code is 0 when its lookup fails.
 */
package com.pridelor.libbase.utils;

import android.content.Context;
import android.os.Build;

public class CrashInfoHelper {

    private final Context context;

    public CrashInfoHelper(Context context) {
        this.context = context;
    }

    public String getInfo() {
        return context.getPackageName() + " " + AppUtils.getVersionCode(context) + " " + Build.BRAND + " "
                + Build.MODEL + " " + Build.VERSION.RELEASE;
    }
}

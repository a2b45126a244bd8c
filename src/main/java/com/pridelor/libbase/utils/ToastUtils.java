/*
 * Shows short toasts from a string resource or a plain string; show() passes straight to
 * showText().
 */
package com.pridelor.libbase.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showTextRes(Context context, int resId) {
        // Toast.makeText needs a Looper on the calling thread, and ThreadUtils.runOnUiThread gets
        // there.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        showText(context, text);
    }
}

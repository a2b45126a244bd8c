/*
 * Runs work on the main thread: at once if the caller is already on it, otherwise posted through
 * one shared Handler.
 */
package com.pridelor.libbase.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        // The inline path runs ahead of anything already posted to the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}

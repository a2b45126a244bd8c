/*
 * log() picks its path on each call from the AppCacheFlags flag: Log.i when the flag is on,
 * otherwise a merge into the map AppSettings hands out. d, e, debug and i never look at the flag,
 * and init only writes one line with the package name.
 */
package com.pridelor.libbase.qlog;

import android.app.Application;
import android.util.Log;

import com.pridelor.libbase.AppSettings;
import com.pridelor.libbase.cache.AppCacheFlags;

import java.util.LinkedHashMap;

/**
 * The app's log. Until storage is allowed, log() lines are kept in AppSettings' cached logs, one
 * entry per tag, and replayed once it is; everything else goes straight to android.util.Log.
 */
public class QLog {

    private static final String TAG = "QLog";

    public static void init(Application application) {
        Log.i(TAG, "init " + application.getPackageName());
    }

    public static void log(String tag, String msg) {
        if (AppCacheFlags.getInstance().isSpEnabled()) {
            Log.i(tag, msg);
            return;
        }
        LinkedHashMap<String, String> cached = AppSettings.getInstance().getCachedLogs();
        // The lock is the map itself, so any code that reads or empties the cached logs must lock
        // the same map to see whole entries.
        synchronized (cached) {
            // Messages for one tag are joined with newlines in call order: log("A", "x") then
            // log("A", "y") leaves A mapped to x, newline, y. A LinkedHashMap keeps tags in the
            // order they first appeared.
            cached.merge(tag, msg, (kept, added) -> kept + "\n" + added);
        }
    }

    public static void log(String msg) {
        // Uses the tag "QLog".
        log(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}

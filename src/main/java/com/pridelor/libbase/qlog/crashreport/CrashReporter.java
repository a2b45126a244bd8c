/*
 * Every call writes a line to android.util.Log under the tag CrashReporter. init, setChannel and
 * setDeviceInfo write info lines, and report writes an error line built from the throwable's
 * toString. reportException sends exceptions down the same path as any Throwable. Strategy only
 * holds the CrashCallback that the caller sets on it.
 */
package com.pridelor.libbase.qlog.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the crash upload service: reports are written to the log under "CrashReporter".
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    public interface CrashCallback {
        Map<String, String> onCrashExtraMap(int priority, String tag, String th, String rawCrashData);

        byte[] onCrashExtraData(int priority, String tag, String th, String rawCrashData);
    }

    public static class Strategy {
        private CrashCallback crashCallback;

        public void setCrashCallback(CrashCallback crashCallback) {
            this.crashCallback = crashCallback;
        }
    }

    public static void init(Context context, Strategy strategy) {
        Log.i(TAG, "init");
    }

    public static void setChannel(Context context, String channel) {
        Log.i(TAG, "channel " + channel);
    }

    public static void setDeviceInfo(String deviceInfo) {
        Log.i(TAG, "device " + deviceInfo);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report " + throwable);
    }

    public static void reportException(Exception exception) {
        report(exception);
    }
}

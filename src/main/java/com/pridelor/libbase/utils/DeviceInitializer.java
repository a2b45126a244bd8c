/*
 * Logs a one-line device summary from CrashInfoHelper through QLog.log.
 */
package com.pridelor.libbase.utils;

import android.content.Context;

import com.pridelor.libbase.qlog.QLog;

public class DeviceInitializer {

    public static void init(Context context) {
        QLog.log("DeviceInitializer", new CrashInfoHelper(context).getInfo());
    }
}

/*
 * Marks every permission in the array as requested in AppSettings, whatever the answer was. It
 * then logs the list and the outcome through QLog.log under the activity's simple class name.
 */
package com.pridelor.libbase.utils;

import android.app.Activity;

import com.pridelor.libbase.AppSettings;
import com.pridelor.libbase.qlog.QLog;

import java.util.Arrays;

/**
 * Records the answer to a system permission prompt: each permission counts as requested from then
 * on, so a later denial shows the rationale instead of the prompt.
 */
public class PermissionStateUtils {

    public static void recordPermissionResult(String[] permissions, boolean granted, Activity activity) {
        for (String permission : permissions) {
            // An empty array marks nothing, but a log line is still written.
            AppSettings.getInstance().setPermissionRequested(permission);
        }
        // For example: "permissions [android.permission.CAMERA] denied".
        QLog.log(activity.getClass().getSimpleName(),
                "permissions " + Arrays.toString(permissions) + (granted ? " granted" : " denied"));
    }
}

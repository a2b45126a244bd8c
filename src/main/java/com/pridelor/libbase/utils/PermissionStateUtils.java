package com.pridelor.libbase.utils;

import android.app.Activity;

import com.pridelor.libbase.qlog.QLog;

import java.util.Arrays;

public class PermissionStateUtils {

    public static void recordPermissionResult(String[] permissions, boolean granted, Activity activity) {
        QLog.log(activity.getClass().getSimpleName(),
                "permissions " + Arrays.toString(permissions) + (granted ? " granted" : " denied"));
    }
}

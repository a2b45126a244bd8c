/*
 * Builds a fresh map on every call with three device facts: brand, model, and the SDK level
 * written as a decimal string.
 */
package com.pridelor.libbase.utils;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class CrashExtras {

    public static Map<String, String> collect() {
        Map<String, String> extras = new HashMap<>();
        extras.put("brand", Build.BRAND);
        extras.put("model", Build.MODEL);
        extras.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        return extras;
    }
}

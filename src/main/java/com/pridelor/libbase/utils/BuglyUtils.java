/*
 * preInit, init and registerClassNames only write an info line under BuglyUtils. The class name
 * list is printed through its toString, and nothing is kept between calls.
 */
package com.pridelor.libbase.utils;

import android.app.Application;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the crash monitoring service: it only logs.
 */
public class BuglyUtils {

    private static final String TAG = "BuglyUtils";

    public static void preInit() {
        Log.i(TAG, "preInit");
    }

    public static void init(Application application) {
        Log.i(TAG, "init");
    }

    public static void registerClassNames(List<String> classNames) {
        Log.i(TAG, "classes " + classNames);
    }
}

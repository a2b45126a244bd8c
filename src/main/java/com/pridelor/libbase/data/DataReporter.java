/*
 * Static methods that keep no state and write everything to the log under one tag.
 * onEventWithExtra and report both pass through to the three-argument onEvent, so every event with
 * parameters is logged in the same format. Page and lifecycle calls log a fixed prefix followed by
 * the page name or the activity's class name.
 */
package com.pridelor.libbase.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics upload service: each event is written to the log under the tag
 * "DataReporter" as "name params".
 */
public class DataReporter {

    public static final String TAG = "DataReporter";

    public static void init(Application application, DataRecord record) {
        // The record is printed through its toString.
        Log.i(TAG, "init " + record);
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void onEvent(Context context, String event, Map<String, Object> params) {
        Log.i(TAG, event + " " + params);
    }

    public static void onEventWithExtra(Context context, String event, HashMap<String, Object> extra) {
        onEvent(context, event, extra);
    }

    public static void report(Context context, String event, HashMap<String, Object> params) {
        onEvent(context, event, params);
    }

    public static void onPageStart(Activity activity, String page) {
        Log.i(TAG, "page_start " + page);
    }

    public static void onPageEnd(Activity activity, String page) {
        Log.i(TAG, "page_end " + page);
    }

    public static void onResume(Activity activity) {
        // Uses getSimpleName, so activities with the same class name in different packages log the
        // same way.
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }
}

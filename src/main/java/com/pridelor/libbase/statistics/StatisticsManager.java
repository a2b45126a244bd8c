/*
 * init only writes one info line under the tag StatisticsManager.
 */
package com.pridelor.libbase.statistics;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the install statistics service: nothing is sent.
 */
public class StatisticsManager {

    public static void init(Application application) {
        Log.i("StatisticsManager", "init");
    }
}

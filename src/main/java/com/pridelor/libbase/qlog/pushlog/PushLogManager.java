/*
 * One shared instance whose start() writes a single info line under PushLogManager and does
 * nothing else.
 */
package com.pridelor.libbase.qlog.pushlog;

import android.util.Log;

/**
 * Stand-in for the push log service: nothing is pushed.
 */
public class PushLogManager {

    private static final PushLogManager instance = new PushLogManager();

    public static PushLogManager getInstance() {
        return instance;
    }

    public void start() {
        Log.i("PushLogManager", "start");
    }
}

/*
 * A singleton made at class load whose preInit and start only write a line to the log; preInit
 * prints the channel and keeps nothing.
 */
package com.pridelor.libbase.adlibrary;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad network's SDK: it starts nothing.
 */
public class QAdSdk {

    private static final QAdSdk instance = new QAdSdk();

    public static QAdSdk getInstance() {
        return instance;
    }

    public void preInit(Context context, String channel) {
        Log.i("QAdSdk", "preInit " + channel);
    }

    public void start() {
        Log.i("QAdSdk", "start");
    }
}

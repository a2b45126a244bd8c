/*
 * A singleton whose init writes one log line and does not keep the context.
 */
package com.pridelor.libbase.data.cache;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service's event cache: nothing is kept.
 */
public class DataCache {

    private static final DataCache instance = new DataCache();

    public static DataCache getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.i("DataCache", "init");
    }
}

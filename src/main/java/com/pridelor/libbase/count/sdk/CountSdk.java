/*
 * A singleton that keeps user properties in a map and logs each change. Its inner EventCounter is
 * non-static, so it reads that same map and adds the current properties to every logged event.
 */
package com.pridelor.libbase.count.sdk;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics counting service: events and user properties go to the log only.
 */
public class CountSdk {

    private static final String TAG = "CountSdk";
    private static final CountSdk instance = new CountSdk();

    /**
     * A HashMap: the printed order is not insertion order, and a key set twice keeps the last
     * value.
     */
    private final Map<String, String> properties = new HashMap<>();
    private final EventCounter eventCounter = new EventCounter();

    public static CountSdk getInstance() {
        return instance;
    }

    public void init(Application application) {
        Log.i(TAG, "init");
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
        Log.i(TAG, "property " + key + "=" + value);
    }

    public void removeProperty(String key) {
        properties.remove(key);
        Log.i(TAG, "property " + key + " removed");
    }

    public EventCounter getEventCounter() {
        return eventCounter;
    }

    public class EventCounter {

        public void trackEvent(String event) {
            Log.i(TAG, event + " " + properties);
        }

        public void trackEventWithParams(String event, HashMap<String, Object> params) {
            Log.i(TAG, event + " " + params + " " + properties);
        }
    }
}

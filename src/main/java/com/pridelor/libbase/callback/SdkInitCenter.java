/*
 * Both register and notifyInitComplete post each dispatch to the main looper, so callbacks never
 * run on the caller's thread or while the lock is held. dispatch checks membership again when the
 * post runs, so a callback unregistered in between is skipped. initComplete never resets.
 */
package com.pridelor.libbase.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered callbacks, on the main thread, that the SDKs have started. A callback
 * registered after that is told at once.
 */
public class SdkInitCenter {

    public interface SdkInitCallback {
        void onSdkInitComplete();
    }

    private static final SdkInitCenter instance = new SdkInitCenter();

    private final List<SdkInitCallback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initComplete;

    public static SdkInitCenter getInstance() {
        return instance;
    }

    public synchronized void register(SdkInitCallback callback) {
        callbacks.add(callback);
        if (initComplete) {
            mainHandler.post(() -> dispatch(callback));
        }
    }

    public synchronized void unregister(SdkInitCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized void notifyInitComplete() {
        initComplete = true;
        // A callback registered twice is posted, and called, twice.
        for (SdkInitCallback callback : callbacks) {
            mainHandler.post(() -> dispatch(callback));
        }
    }

    private void dispatch(SdkInitCallback callback) {
        synchronized (this) {
            if (!callbacks.contains(callback)) {
                return;
            }
        }
        callback.onSdkInitComplete();
    }
}

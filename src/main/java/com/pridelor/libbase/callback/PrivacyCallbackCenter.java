/*
 * notifyAgreed copies the callback list under the lock and calls each callback outside it. A
 * callback may therefore add or remove callbacks, and those changes count from the next notify.
 * Callbacks stay registered after being told, so a second notifyAgreed calls them again. A
 * callback added twice is called twice.
 */
package com.pridelor.libbase.callback;

import com.pridelor.libbase.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered startup callbacks that the user agreed to the privacy policy.
 */
public class PrivacyCallbackCenter {

    public interface StartupCallback {
        void onAgreed();
    }

    private static final PrivacyCallbackCenter instance = new PrivacyCallbackCenter();

    private final List<StartupCallback> callbacks = new ArrayList<>();

    public static PrivacyCallbackCenter getInstance() {
        return instance;
    }

    public synchronized void addCallback(StartupCallback callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(StartupCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Makes the next AppBaseActivity with the privacy flow show the consent dialog.
     */
    public void requestPrivacy() {
        AppSettings.getInstance().setShowPrivacyDialog(true);
    }

    public void notifyAgreed() {
        List<StartupCallback> current;
        synchronized (this) {
            current = new ArrayList<>(callbacks);
        }
        for (StartupCallback callback : current) {
            callback.onAgreed();
        }
    }
}

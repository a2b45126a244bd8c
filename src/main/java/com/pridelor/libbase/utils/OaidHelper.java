/*
 * load() answers before it returns, on the caller's thread, through onOaidError with an
 * UnsupportedOperationException. onOaidGot is never called.
 */
package com.pridelor.libbase.utils;

import android.content.Context;

/**
 * Stand-in for the OAID provider: no provider is present, so every lookup ends in onOaidError.
 */
public class OaidHelper {

    public interface OaidCallback {
        void onOaidGot(String oaid);

        void onOaidError(Throwable e);
    }

    public static void load(Context context, OaidCallback callback) {
        callback.onOaidError(new UnsupportedOperationException("no OAID provider"));
    }

    public static String getOaid() {
        return "";
    }
}

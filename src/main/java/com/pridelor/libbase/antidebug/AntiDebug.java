/*
 * Holds the most recent callback in a static field; a later set replaces it, and setting null
 * clears it.
 */
package com.pridelor.libbase.antidebug;

/**
 * Stand-in for the anti-debug service: it keeps the callback and detects nothing.
 */
public class AntiDebug {

    private static IAntiDebugCallback callback;

    public static void setAntiDebugCallback(IAntiDebugCallback antiDebugCallback) {
        callback = antiDebugCallback;
    }
}

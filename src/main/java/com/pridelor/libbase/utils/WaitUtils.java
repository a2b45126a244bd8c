/*
 * Blocks the caller until earlier TaskExecutor tasks finish or the timeout ends.
 */
package com.pridelor.libbase.utils;

/**
 * Waits for the work queued on TaskExecutor so far, at most the given time.
 */
public class WaitUtils {

    public static void waitFor(long timeoutMs) {
        TaskExecutor.getInstance().awaitQueued(timeoutMs);
    }
}

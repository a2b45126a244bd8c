/*
 * Times one stretch at a time using two static fields. start() records the clock and the limit,
 * and stop() logs the elapsed milliseconds through QLog.log, so the line is cached until storage
 * is allowed.
 */
package com.pridelor.libbase.utils;

import com.pridelor.libbase.qlog.QLog;

/**
 * Times a stretch of startup and logs when it took longer than expected.
 */
public class DelayUtils {

    private static long startTime;
    private static long expected;

    public static void start(long expectedMs) {
        startTime = System.currentTimeMillis();
        expected = expectedMs;
    }

    public static void stop() {
        long took = System.currentTimeMillis() - startTime;
        // start(500) followed by stop() 620 ms later logs "took 620 ms, over 500"; 400 ms would
        // log only "took 400 ms".
        QLog.log("DelayUtils", "took " + took + " ms" + (took > expected ? ", over " + expected : ""));
    }
}

/*
 * A singleton that stamps onPageShow with the uptime clock and, on onPageStop, logs the
 * milliseconds since that stamp.
 */
package com.pridelor.libbase.advp;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the analytics page-stay monitor: it logs how long a page was shown.
 */
public class PageStayMonitor {

    private static final PageStayMonitor instance = new PageStayMonitor();

    private long shownAt;

    public static PageStayMonitor getInstance() {
        return instance;
    }

    public void onPageShow() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes; a stop with
        // no earlier show logs the time since boot.
        shownAt = SystemClock.elapsedRealtime();
    }

    public void onPageStop() {
        Log.i("PageStayMonitor", "stay " + (SystemClock.elapsedRealtime() - shownAt) + " ms");
    }
}

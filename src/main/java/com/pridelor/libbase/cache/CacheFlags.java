/*
 * A singleton holding one flag in memory: it starts true, is lost when the process ends, and is
 * read and written without locking.
 */
package com.pridelor.libbase.cache;

/**
 * Flags that hold for one process.
 */
public class CacheFlags {

    private static final CacheFlags instance = new CacheFlags();

    private boolean needReportStatistics = true;

    public static CacheFlags getInstance() {
        return instance;
    }

    public boolean needReportStatistics() {
        return needReportStatistics;
    }

    public void setNeedReportStatistics(boolean need) {
        needReportStatistics = need;
    }
}

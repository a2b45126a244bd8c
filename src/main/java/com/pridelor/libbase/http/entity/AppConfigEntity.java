/*
 * Holds config values behind getters. Only unFlow has a setter, so the other fields keep Java's
 * defaults (false, 0 or null) until something outside these methods fills them. The interval units
 * are not set here.
 */
package com.pridelor.libbase.http.entity;

/**
 * The app config from the config server: update info and the intervals the app keeps.
 */
public class AppConfigEntity {

    private boolean unFlow;
    private int intervals;
    private int twoStageInterval;
    private int saveInterval;
    private boolean updateStatus;
    private String updateDesc;
    private boolean forceUpdate;

    /** True once an activity has handled this config. */
    public boolean isUnFlow() {
        return unFlow;
    }

    /**
     * Lets a caller mark the config as handled, so the next reader of the same instance sees true.
     */
    public void setUnFlow(boolean unFlow) {
        this.unFlow = unFlow;
    }

    public int getIntervals() {
        return intervals;
    }

    public int getTwoStageInterval() {
        return twoStageInterval;
    }

    public int getSaveInterval() {
        return saveInterval;
    }

    public boolean isUpdateStatus() {
        return updateStatus;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}

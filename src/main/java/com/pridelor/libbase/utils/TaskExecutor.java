/*
 * Holds one background thread that runs startup tasks, plus the answers to the trial questions.
 * Tasks run one at a time in the order given, which is what lets awaitQueued treat one empty task
 * as a marker for everything queued before it. The trial window opens the first time
 * getExperienceStartTime is read and lasts experience_days whole days.
 */
package com.pridelor.libbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs startup work on one background thread, and knows the app's run mode: "trial" builds may be
 * used for getExperienceTime() ms from the first start.
 */
public class TaskExecutor {

    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * With a single thread, tasks never overlap and a slow task delays every task after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The empty task can only run after all earlier tasks have finished. get() waits at most
     * timeoutMs; on a timeout the queue keeps running untouched.
     */
    void awaitQueued(long timeoutMs) {
        try {
            executor.submit(() -> { }).get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // Timed out or interrupted: startup goes on.
        }
    }

    public String getRunMode() {
        return LibBaseApplication.getInstance().getString(R.string.run_mode);
    }

    /**
     * The first call stores the start time, so it returns false then, unless experience_days is 0,
     * where 0 >= 0 makes it true at once.
     */
    public boolean isTrialExpired() {
        return System.currentTimeMillis() - getExperienceStartTime() >= getExperienceTime();
    }

    public long getExperienceStartTime() {
        SharedPreferences preferences = LibBaseApplication.getInstance()
                .getSharedPreferences("run_mode", Context.MODE_PRIVATE);
        // 0 means nothing is stored yet; the start is then set to now and kept for good.
        long start = preferences.getLong("experience_start", 0L);
        if (start == 0L) {
            start = System.currentTimeMillis();
            preferences.edit().putLong("experience_start", start).apply();
        }
        return start;
    }

    public long getExperienceTime() {
        // 24L turns the product into a long: 30 days is 2,592,000,000 ms, which is more than an
        // int's 2,147,483,647.
        return LibBaseApplication.getInstance().getResources().getInteger(R.integer.experience_days)
                * 24L * 60 * 60 * 1000;
    }

    public boolean hasCustomChannel() {
        return false;
    }

    public String getCustomChannel() {
        return null;
    }

    public String getLoadModelError() {
        return null;
    }
}

/*
 * A process-wide singleton over one SharedPreferences file; init must run before any other method,
 * because each one uses the preferences field. Writes use apply: the value changes in memory at
 * once and is written to disk later. Privacy consent is stored inverted, as a show-dialog flag
 * that defaults to true, so a fresh install counts as not agreed.
 */
package com.pridelor.libbase;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;

/**
 * The app's stored settings: privacy consent, permission requests, config intervals and ad times.
 */
public class AppSettings {

    /** The phone-state prompt is asked for at most once in this many milliseconds. */
    public static final long PHONE_STATE_REQUEST_INTERVAL = 48 * 60 * 60 * 1000L;

    private static final AppSettings instance = new AppSettings();

    /**
     * Held only in memory, never in the preferences, so it is lost when the process ends;
     * getCachedLogs hands out this live map, not a copy.
     */
    private final LinkedHashMap<String, String> cachedLogs = new LinkedHashMap<>();

    private SharedPreferences preferences;

    public static AppSettings getInstance() {
        return instance;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /**
     * Logs written before storage was allowed, in the order they were written.
     */
    public LinkedHashMap<String, String> getCachedLogs() {
        return cachedLogs;
    }

    public boolean isPrivacyAgreed() {
        return !shouldShowPrivacyDialog();
    }

    public boolean shouldShowPrivacyDialog() {
        return preferences.getBoolean("show_privacy_dialog", true);
    }

    public void setShowPrivacyDialog(boolean show) {
        preferences.edit().putBoolean("show_privacy_dialog", show).apply();
    }

    public boolean isPermissionRequested(String permission) {
        // Each permission gets its own key built from its name, and a permission never recorded
        // reads false.
        return preferences.getBoolean("permission_requested_" + permission, false);
    }

    public void setPermissionRequested(String permission) {
        preferences.edit().putBoolean("permission_requested_" + permission, true).apply();
    }

    public void recordPhoneStateRequest() {
        preferences.edit().putLong("phone_state_request_time", System.currentTimeMillis()).apply();
    }

    public boolean canRequestPhoneState() {
        long last = preferences.getLong("phone_state_request_time", 0L);
        // With no stored time the default 0 makes the gap the whole clock value, so the first
        // request is allowed. After a request at time T, the next is allowed from T + 172800000
        // ms.
        return System.currentTimeMillis() - last >= PHONE_STATE_REQUEST_INTERVAL;
    }

    public void setIntervals(int intervals) {
        preferences.edit().putInt("intervals", intervals).apply();
    }

    public void setTwoStageInterval(int twoStageInterval) {
        preferences.edit().putInt("two_stage_interval", twoStageInterval).apply();
    }

    public void setSaveInterval(int saveInterval) {
        preferences.edit().putInt("save_interval", saveInterval).apply();
    }

    public boolean isSplashDisabled() {
        return preferences.getBoolean("splash_disabled", false);
    }

    public long getShowAdLastTime() {
        return preferences.getLong("show_ad_last_time", 0L);
    }

    public void setShowAdLastTime(long time) {
        preferences.edit().putLong("show_ad_last_time", time).apply();
    }

    public boolean isLoggedIn() {
        return com.pridelor.libbase.login.UserInfoManager.getInstance().isLogin();
    }
}

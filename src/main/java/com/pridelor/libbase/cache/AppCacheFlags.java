/*
 * A singleton that mixes three kinds of state. spEnabled lives only for the process. user_migrated
 * goes to its own preferences file, fetched from the application on each write. isFirstInstall
 * asks the package manager.
 */
package com.pridelor.libbase.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.pridelor.libbase.LibBaseApplication;

/**
 * Process flags for cached storage, and the stored user-migration state.
 */
public class AppCacheFlags {

    private static final AppCacheFlags instance = new AppCacheFlags();

    /**
     * volatile, so a value set on one thread is seen by reads on other threads without locking.
     */
    private volatile boolean spEnabled;

    public static AppCacheFlags getInstance() {
        return instance;
    }

    public void setSpEnabled(boolean enabled) {
        spEnabled = enabled;
    }

    public boolean isSpEnabled() {
        return spEnabled;
    }

    public void setUserMigrated(boolean migrated) {
        preferences().edit().putBoolean("user_migrated", migrated).apply();
    }

    /**
     * True when this install was never updated from an earlier version.
     */
    public boolean isFirstInstall() {
        Context context = LibBaseApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The two times are equal until the first update; any failure to read the package also
            // counts as a first install.
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (Exception e) {
            return true;
        }
    }

    private SharedPreferences preferences() {
        return LibBaseApplication.getInstance().getSharedPreferences("app_cache_flags", Context.MODE_PRIVATE);
    }
}

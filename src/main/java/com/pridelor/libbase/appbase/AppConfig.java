/*
 * A singleton made at class load that gives fixed answers: the splash limit is always 60 and no ad
 * is ever reported as showing. showAd and dismissAd only write to the log.
 */
package com.pridelor.libbase.appbase;

import android.util.Log;

/**
 * Stand-in for the ad network's app settings: no ad network is linked into this build, so no ad
 * ever shows.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /** Seconds between two splash ads shown on return from the background. */
    public int getShowAdLimitSplash() {
        return 60;
    }

    public void showAd() {
        Log.i("AppConfig", "showAd: no ad network");
    }

    public void dismissAd() {
        Log.i("AppConfig", "dismissAd");
    }

    public boolean isAdShowing() {
        // Always false, since showAd never displays anything.
        return false;
    }
}

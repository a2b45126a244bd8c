/*
 * A singleton whose showSplashAd displays nothing. It logs the scene and stores the current
 * wall-clock time through AppSettings as the last ad time, so AppSettings must have been
 * initialised first. setShowAd only keeps the flag.
 */
package com.pridelor.libbase.appbase.ad;

import android.app.Activity;
import android.util.Log;

import com.pridelor.libbase.AppSettings;

/**
 * Stand-in for the ad network's splash and banner ads: no ad is shown; each splash request is
 * logged and its time kept as the last ad time.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    private boolean showAd;

    public static AdManager getInstance() {
        return instance;
    }

    public void showSplashAd(Activity activity, String scene, Class<? extends Activity> splashActivity) {
        Log.i("AdManager", "showSplashAd " + scene);
        AppSettings.getInstance().setShowAdLastTime(System.currentTimeMillis());
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }
}

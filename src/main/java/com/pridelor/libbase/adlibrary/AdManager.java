/*
 * A singleton whose three methods load and apply nothing and only write to the log under the tag
 * AdManager, with the review printed through its toString.
 */
package com.pridelor.libbase.adlibrary;

import android.util.Log;

import com.pridelor.libbase.adlibrary.adreview.AdReviewConfig;

/**
 * Stand-in for the ad network's manager: no ads are loaded; reviews and reloads are logged.
 */
public class AdManager {

    private static final String TAG = "AdManager";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void setAdReview(AdReviewConfig review) {
        Log.i(TAG, "setAdReview " + review);
    }

    public void applyReview(AdReviewConfig review) {
        Log.i(TAG, "applyReview " + review);
    }

    public void reloadAdConfig() {
        Log.i(TAG, "reloadAdConfig");
    }
}

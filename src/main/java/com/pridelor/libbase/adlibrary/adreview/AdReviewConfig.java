/*
 * Carries no fields; create returns a new object on each call, while getDefault always returns the
 * one shared instance.
 */
package com.pridelor.libbase.adlibrary.adreview;

/**
 * Stand-in for the ad network's review settings.
 */
public class AdReviewConfig {

    private static final AdReviewConfig DEFAULT = new AdReviewConfig();

    public static AdReviewConfig create() {
        return new AdReviewConfig();
    }

    public static AdReviewConfig getDefault() {
        return DEFAULT;
    }
}

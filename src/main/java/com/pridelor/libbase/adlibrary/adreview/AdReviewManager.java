/*
 * A singleton whose load and buildReview both return the config they were given unchanged, so null
 * in gives null out.
 */
package com.pridelor.libbase.adlibrary.adreview;

/**
 * Stand-in for the ad network's review loader: a review is the config it was given.
 */
public class AdReviewManager {

    private static final AdReviewManager instance = new AdReviewManager();

    public static AdReviewManager getInstance() {
        return instance;
    }

    public AdReviewConfig load(AdReviewConfig config) {
        return config;
    }

    public AdReviewConfig buildReview(AdReviewConfig config) {
        return config;
    }
}

/*
 * Keeps the last token set in a static field, replacing any earlier one for the life of the
 * process.
 */
package com.pridelor.libbase.adlibrary.http;

/**
 * Stand-in for the ad network's HTTP settings.
 */
public class AdHttpConfig {

    private static String token;

    public static void setToken(String adToken) {
        token = adToken;
    }
}

/*
 * Holds address constants built once, when the class loads, from the system property, so setting
 * the property later does not change them. isDebug reads the debuggable flag of the running app,
 * and buildUrl adds the language query parameter to a page URL.
 */
package com.pridelor.libbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

/**
 * Server and page addresses. The API server is the system property "piano.baseUrl" when set.
 */
public class AppConfig {

    public static final String BASE_URL = System.getProperty("piano.baseUrl", "https://api.drasatia.com");
    public static final String TERMS_URL = BASE_URL + "/terms";
    public static final String PRIVACY_URL = BASE_URL + "/privacy";

    /** A debuggable build (android:debuggable in the manifest). */
    public static boolean isDebug() {
        return (LibBaseApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The page URL with the app's language added, as the API requests carry it; a URL without a host is refused. */
    public static String buildUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        // A bare path or any string without a scheme and authority parses with a null host, and it
        // is refused before any parameter is added.
        if (uri.getHost() == null) {
            throw new IllegalArgumentException("no page URL: " + url);
        }
        String language = context.getResources().getConfiguration().locale.getLanguage();
        return uri.buildUpon().appendQueryParameter("appLanguage", language).build().toString();
    }
}

package com.pridelor.libbase;

/**
 * Server and page addresses. The API server is the system property "piano.baseUrl" when set.
 */
public class AppConfig {

    public static final String BASE_URL = System.getProperty("piano.baseUrl", "https://api.drasatia.com/");
}

/*
 * Checks the application's own start and its splash-ad rule on return to the foreground, all in
 * one pass. onCreate runs with the consent dialog turned off, the test waits for the background
 * startup, and then a home activity goes to the background and back three times. The log helpers
 * of AppStartTest are shared. The order of the three trips matters because each assertion counts
 * log lines gathered since the test began.
 */
package com.pridelor.libbase.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pridelor.libbase.AppSettings;
import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.appbase.ui.MainActivity;
import com.pridelor.libbase.paylibrary.PayPageConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    /**
     * Counts every line under the tag whose message contains the text, so a repeated event shows
     * as a number above 1 where AppStartTest.logged would only answer true.
     */
    private static long count(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(message)).count();
    }

    @Test
    public void startsItsPartsAndAsksForTheSplashAdAtMostOncePerLimit() throws Exception {
        // Turning the dialog off first lets onCreate run the whole startup without waiting for
        // consent.
        AppSettings.getInstance().setShowPrivacyDialog(false);
        AppApplication app = (AppApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        AppStartTest.settle();

        // The application's own start: view model, ad pre-init, login and pay callbacks.
        assertTrue(AppStartTest.logged("QAdSdk", "preInit official"));
        assertTrue(AppStartTest.logged("", "initLoginCallback"));
        assertNotNull(PayPageConfig.getInstance().getPayCallback());
        assertTrue(((LibBaseApplication) app).getAppViewModel().sdkInit);

        // Coming to the foreground on the home activity asks for the splash ad.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, count("AdManager", "showSplashAd background_to_foreground"));

        // A short trip to the background is logged as a short switch.
        home.pause().stop();
        home.restart().start().resume();
        assertTrue(AppStartTest.logged("DataReporter", "ct_min_background_duration"));

        // Past the threshold the ad is asked for again, but not within getShowAdLimitSplash() seconds.
        home.pause().stop();
        // Sleeping 100 ms past getMinBackgroundDuration() makes this stay count as long, not
        // short; the short-switch count staying at 1 proves it.
        Thread.sleep(app.getMinBackgroundDuration() + 100);
        home.restart().start().resume();
        assertEquals(1, count("DataReporter", "ct_min_background_duration"));
        assertEquals(1, count("AdManager", "showSplashAd"));

        // Moving the last-shown time back by exactly getShowAdLimitSplash() seconds (times 1000
        // for milliseconds) ends the limit window, so the next long trip asks again and the count
        // reaches 2.
        AppSettings.getInstance().setShowAdLastTime(
                System.currentTimeMillis() - AppConfig.getInstance().getShowAdLimitSplash() * 1000L);
        home.pause().stop();
        Thread.sleep(app.getMinBackgroundDuration() + 100);
        home.restart().start().resume();
        assertEquals(2, count("AdManager", "showSplashAd"));
    }
}

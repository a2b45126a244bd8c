package com.pridelor.libbase.appbase.ad;

import android.app.Activity;

/**
 * Stand-in for the ad network's splash screen.
 */
public class SplashActivity extends Activity {
}

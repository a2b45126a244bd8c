package com.gyf.immersionbar;

import android.app.Activity;

/**
 * Stand-in for the status-bar library's plain entry (obfuscated name): the default bar, a
 * transparent status bar with light icons.
 */
public final class j {

  private final Activity activity;

  private j(Activity activity) {
    this.activity = activity;
  }

  public static j a(Activity activity) {
    return new j(activity);
  }

  public void a() {
    ImmersionBar.a(activity).a();
  }
}

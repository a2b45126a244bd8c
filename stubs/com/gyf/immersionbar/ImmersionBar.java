package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Stand-in for the status-bar library: a transparent status bar with dark or light icons, and
 * views sized or padded by the status bar's height.
 */
public final class ImmersionBar {

  private final Activity activity;
  private boolean darkFont;

  private ImmersionBar(Activity activity) {
    this.activity = activity;
  }

  public static ImmersionBar a(Activity activity) {
    return new ImmersionBar(activity);
  }

  /** Dark status-bar icons (for a light background) or light ones. */
  public ImmersionBar e(boolean darkFont) {
    this.darkFont = darkFont;
    return this;
  }

  /** Applies the settings to the activity's window. */
  public void a() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return;
    }
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    View decor = activity.getWindow().getDecorView();
    int flags = decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    decor.setSystemUiVisibility(darkFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }

  /** Makes each view as tall as the status bar, to stand in its place. */
  public static void c(Activity activity, View... views) {
    int height = statusBarHeight(activity);
    for (View view : views) {
      ViewGroup.LayoutParams params = view.getLayoutParams();
      if (params != null) {
        params.height = height;
        view.setLayoutParams(params);
      }
    }
  }

  /** Pads each title bar down by the status bar's height. */
  public static void a(Activity activity, View... views) {
    int height = statusBarHeight(activity);
    for (View view : views) {
      view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height, view.getPaddingRight(), view.getPaddingBottom());
    }
  }

  private static int statusBarHeight(Activity activity) {
    int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return id == 0 ? 0 : activity.getResources().getDimensionPixelSize(id);
  }
}

package qcom.common.utils;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for the common SDK's status-bar helper: sets the status bar's colour, dark or light icons,
 * and whether the page is laid out under it.
 */
public final class StatusBarHelper {

  public static void setStatusBarMode(Activity activity, boolean darkIcons, boolean underStatusBar, int color) {
    Window window = activity.getWindow();
    window.setStatusBarColor(color);
    View decor = window.getDecorView();
    int flags = decor.getSystemUiVisibility();
    if (underStatusBar) {
      flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
    }
    if (darkIcons) {
      flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    } else {
      flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
    }
    decor.setSystemUiVisibility(flags);
  }
}

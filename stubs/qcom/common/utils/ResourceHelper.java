package qcom.common.utils;

import android.content.Context;

/** Stand-in for the common SDK's resource helper: looks the app's resources up by name (0 when missing). */
public final class ResourceHelper {

  public static int getLayoutId(Context context, String name) {
    return context.getResources().getIdentifier(name, "layout", context.getPackageName());
  }

  public static int getId(Context context, String name) {
    return context.getResources().getIdentifier(name, "id", context.getPackageName());
  }

  public static int getStringId(Context context, String name) {
    return context.getResources().getIdentifier(name, "string", context.getPackageName());
  }
}

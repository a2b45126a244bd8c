package qcom.common.util;

import android.util.Log;

/** Stand-in for the maker's common SDK logger: lines go to the log under "LogUtil". */
public class LogUtil {
  private static final String TAG = "LogUtil";

  public static void d(String msg) {
    Log.d(TAG, msg);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }
}

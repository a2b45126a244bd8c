package qcom.common.utils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the common SDK's toast helper: a short Android toast. */
public final class ToastHelper {

  public static void showToast(Context context, String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }
}

package qcom.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Stand-in for the maker's common SDK app-market helper: opens a market page with a view intent. */
public class MarketUtils {

  /** Opens the given market URL, in the market app pkg when one is named. */
  public static void openAppMarket(Context context, String url, String pkg) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    if (!TextUtils.isEmpty(pkg)) {
      intent.setPackage(pkg);
    }
    start(context, intent);
  }

  /** Opens this app's page in whichever market the device has. */
  public static void openDefaultMarket(Context context) {
    start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
  }

  private static void start(Context context, Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (Exception e) {
      LogUtil.e("no market: " + e);
    }
  }
}

/*
 * check sends one request and always answers through the callback. On success it stores the
 * returned code and sets hasNewVersion when that code beats the installed version code. On failure
 * it reports the earlier hasNewVersion, which starts false. Both results are static, so they are
 * shared across calls.
 */
package com.pridelor.libbase.appupdate.checker;

import android.content.Context;

import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.utils.AppUtils;

import qcom.common.QApiResult;
import qcom.zhouyou.http.a_2;
import qcom.zhouyou.http.c.b_2;
import qcom.zhouyou.http.c.g_2;

/**
 * Asks the update server for the latest version code. It runs before the HTTP client is given
 * the base URL, so the request names the app's base URL itself.
 */
public class AppUpdateChecker {

    public interface Callback {
        void onChecked(boolean hasNewVersion);
    }

    public static boolean hasNewVersion;

    private static int latestVersionCode;

    public static void check(Context context, Callback callback) {
        a_2.d(((LibBaseApplication) context.getApplicationContext()).getBaseUrl() + "/api/v1/app/version").a(new b_2<QApiResult<Integer>, Integer>(new g_2<Integer>() {
            @Override
            public void a(qcom.zhouyou.http.e.a_2 error) {
                callback.onChecked(hasNewVersion);
            }

            @Override
            public void a(Integer versionCode) {
                latestVersionCode = versionCode;
                // The check is strictly greater: a reply of 12 with 12 installed gives false,
                // while 13 gives true.
                hasNewVersion = versionCode > AppUtils.getVersionCode(context);
                callback.onChecked(hasNewVersion);
            }
        }) {});
    }

    public static int getLatestVersionCode() {
        return latestVersionCode;
    }
}

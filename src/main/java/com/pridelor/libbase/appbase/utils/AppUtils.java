/*
 * Reads two boolean resources through the application instance, so the values come from the app's
 * resources and both methods need LibBaseApplication to exist.
 */
package com.pridelor.libbase.appbase.utils;

import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.appbase.R;

public class AppUtils {

    /** Whether paying needs a signed-in user. */
    public static boolean isForceLogin() {
        return LibBaseApplication.getInstance().getResources().getBoolean(R.bool.force_login);
    }

    /** Whether the app has accounts. */
    public static boolean isAccountMode() {
        return LibBaseApplication.getInstance().getResources().getBoolean(R.bool.account_mode);
    }
}

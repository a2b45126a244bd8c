/*
 * Returns true only when a TelephonyManager exists and reports SIM_STATE_READY. Absent, locked or
 * unknown SIM states all give false, and it needs no context passed in.
 */
package com.pridelor.libbase.utilcode.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pridelor.libbase.LibBaseApplication;

public class PhoneUtils {

    public static boolean isSimCardReady() {
        TelephonyManager manager = (TelephonyManager) LibBaseApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}

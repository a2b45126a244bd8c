/*
 * Has only static members. Its answer depends on the static flag and expiry, which every caller in
 * the process shares and which stay false and null until setPaid runs. pay calls back
 * synchronously on the caller's thread.
 */
package com.pridelor.libbase.paylibrary.billing;

import android.util.Log;

import com.pridelor.libbase.libvipinfo.VipInfoManager;
import com.pridelor.libbase.paylibrary.net.data.PayUserStatus;
import com.pridelor.libbase.paylibrary.ui.PayExecuteActivity.PriceInfo;

/**
 * Stand-in for the billing service: no payment app opens and nothing is charged. Each order is
 * logged under the tag "BillingService" and answered unpaid, unless a test has called setPaid; a paid
 * answer records the purchase in the VIP state.
 */
public class BillingService {

    public interface Callback {
        void onPaid(String orderNo, PayUserStatus userStatus);

        void onUnpaid();
    }

    private static boolean paid;
    private static String expireTime;

    /** For tests only: how the billing service answers from now on. */
    public static void setPaid(boolean paid, String expireTime) {
        BillingService.paid = paid;
        BillingService.expireTime = expireTime;
    }

    public static void pay(int payType, PriceInfo priceInfo, Callback callback) {
        // priceInfo must not be null, or building this log line throws.
        Log.i("BillingService", "pay " + payType + " " + priceInfo.getPrice());
        if (!paid) {
            callback.onUnpaid();
            return;
        }
        // The VIP state is set before onPaid runs, so the callback already sees the user as a
        // member.
        VipInfoManager.getInstance().setMember(true);
        // The order number is the current time in milliseconds, so two orders in the same
        // millisecond get the same number.
        callback.onPaid(String.valueOf(System.currentTimeMillis()), new PayUserStatus(expireTime));
    }
}

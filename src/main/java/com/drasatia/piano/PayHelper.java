/*
 * Static helpers for the paid state: isPaid reads the VIP flag from VipInfoManager,
 * isPaymentRequired reads a boolean resource, and initPayment opens PayExecuteActivity.
 */
package com.drasatia.piano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.libvipinfo.VipInfoManager;
import com.pridelor.libbase.paylibrary.ui.PayExecuteActivity;

/**
 * The pianos' pay entry: whether the purchase is made, and the checkout.
 */
public class PayHelper {

    public static boolean isPaid() {
        return VipInfoManager.getInstance().getVipInfo().isVip;
    }

    /**
     * Whether the whole app must be bought before use; when it need not, the song lists mark which
     * songs are free and which are locked.
     */
    public static boolean isPaymentRequired() {
        return LibBaseApplication.getInstance().getResources().getBoolean(R.bool.payment_required);
    }

    public static void initPayment(Context context) {
        Intent intent = new Intent(context, PayExecuteActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

/*
 * Registers a receiver on the given activity for one custom action. On each broadcast of that
 * action, it asks VipInfoManager to refresh the VIP info.
 */
package com.pridelor.libbase.appbase.event;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pridelor.libbase.libvipinfo.VipInfoManager;

/**
 * Refreshes the VIP state when the activity hears that it changed.
 */
public class VipStateReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.pridelor.libbase.VIP_STATE_CHANGED";

    public static void register(Activity activity) {
        // With RECEIVER_NOT_EXPORTED, only broadcasts sent from this app's own package reach the
        // receiver; each call registers a new instance.
        activity.registerReceiver(new VipStateReceiver(), new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VipInfoManager.getInstance().refreshVipInfo();
    }
}

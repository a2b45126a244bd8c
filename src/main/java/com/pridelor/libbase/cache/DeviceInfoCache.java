/*
 * A singleton filled by init, which reads the network state and then a device id; until then both
 * strings are empty. refresh may run again later to update the network status, which is always
 * "none", "wifi" or "mobile". The ad getters and hardware getters return fixed values.
 */
package com.pridelor.libbase.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.utils.DeviceId;

/**
 * Device facts read once after consent and sent as HTTP headers.
 */
public class DeviceInfoCache {

    /** The id this app registers with the common SDK. */
    public static final int APP_ID = 122;

    private static final DeviceInfoCache instance = new DeviceInfoCache();

    private String networkStatus = "";
    private String uid = "";

    public static DeviceInfoCache getInstance() {
        return instance;
    }

    public void init() {
        refresh();
        uid = new DeviceId(LibBaseApplication.getInstance()).getUuid();
    }

    public void refresh() {
        ConnectivityManager manager = (ConnectivityManager) LibBaseApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and the lack of an active network both end as "none".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            networkStatus = "none";
        } else {
            // Any connected type other than Wi-Fi, Ethernet for example, is reported as "mobile".
            networkStatus = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
    }

    public int getAppId() {
        return APP_ID;
    }

    /** No ad network is linked into this build. */
    public boolean isAdEnabled() {
        return false;
    }

    public boolean isAdReviewEnabled() {
        return false;
    }

    public String getNetworkStatus() {
        return networkStatus;
    }

    /** Apps cannot read the hardware address; Android answers this fixed value. */
    public String getMac() {
        return "02:00:00:00:00:00";
    }

    /** Apps cannot read the IMEI. */
    public String getImei() {
        return "";
    }

    public String getUid() {
        return uid;
    }
}

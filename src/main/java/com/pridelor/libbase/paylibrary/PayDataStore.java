/*
 * Singleton shared by the pay screens. PayPageConfig.init stores the parsed pay config, and
 * PayExecuteActivity writes "ORDER_NUM" and the user's pay status after a paid order. clear,
 * reachable only from this package through PayPageConfig.reset, wipes the values and the status
 * but keeps the config.
 */
package com.pridelor.libbase.paylibrary;

import com.pridelor.libbase.paylibrary.net.data.PayConfigData;
import com.pridelor.libbase.paylibrary.net.data.PayUserStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * What the pay screens share: the pay config, the user's pay status and the last checkout's values
 * (e.g. "ORDER_NUM").
 */
public class PayDataStore {

    private static final PayDataStore instance = new PayDataStore();

    /**
     * This object is never replaced. clear sets its status to null instead, so references callers
     * already hold stay valid.
     */
    private final UserInfo userInfo = new UserInfo();
    private final Map<String, String> values = new HashMap<>();
    private PayConfigData payConfigData;

    public static PayDataStore getInstance() {
        return instance;
    }

    public PayConfigData getPayConfigData() {
        return payConfigData;
    }

    public void setPayConfigData(PayConfigData payConfigData) {
        this.payConfigData = payConfigData;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getValue(String key) {
        // Returns null for a key that was never put or was wiped by clear.
        return values.get(key);
    }

    public void putValue(String key, String value) {
        values.put(key, value);
    }

    /** Forgets the checkout's values and the user's pay status; the pay config stays. */
    void clear() {
        values.clear();
        userInfo.setUserStatus(null);
    }

    public static class UserInfo {

        private PayUserStatus userStatus;

        public PayUserStatus getUserStatus() {
            return userStatus;
        }

        public void setUserStatus(PayUserStatus userStatus) {
            this.userStatus = userStatus;
        }
    }
}

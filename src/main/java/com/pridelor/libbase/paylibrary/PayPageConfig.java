package com.pridelor.libbase.paylibrary;

import android.content.Context;

import com.pridelor.libbase.paylibrary.ui.PayExecuteActivity;

/**
 * The checkout's settings and the app's pay callback.
 */
public class PayPageConfig {

    public interface PayCallback {
        void onPaySuccess(String orderNo, PayExecuteActivity.PriceInfo priceInfo);

        default void onPayComplete() {
        }
    }

    private static final PayPageConfig instance = new PayPageConfig();

    private PayCallback payCallback;
    private String channel;

    public static PayPageConfig getInstance() {
        return instance;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public PayCallback getPayCallback() {
        return payCallback;
    }

    public void init(Context context, String channel) {
        this.channel = channel;
    }

    void reset() {
    }
}

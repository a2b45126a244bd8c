/*
 * Singleton that sets up the checkout. init must run before a pay screen opens, because it parses
 * the bundled JSON into PayDataStore, which the pay screens read. PayExecuteActivity calls the
 * PayCallback set here after each paid or unpaid order. reset is package-private and is reached
 * through PayStateReset.
 */
package com.pridelor.libbase.paylibrary;

import android.content.Context;

import com.google.gson.Gson;
import com.pridelor.libbase.paylibrary.net.data.PayConfigData;
import com.pridelor.libbase.paylibrary.ui.PayExecuteActivity;
import com.pridelor.libbase.qlog.QLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The checkout's settings and the app's pay callback. The pay config ships with the app as the asset
 * pay_config.json.
 */
public class PayPageConfig {

    public interface PayCallback {
        void onPaySuccess(String orderNo, PayExecuteActivity.PriceInfo priceInfo);

        /**
         * An empty default, so implementers only need to write onPaySuccess.
         */
        default void onPayComplete() {
        }
    }

    public interface BackPressHandler {
        void onBack();
    }

    private static final PayPageConfig instance = new PayPageConfig();

    private PayCallback payCallback;
    private String channel;
    private BackPressHandler backPressHandler;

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
        // try-with-resources closes the reader even when parsing fails. If the asset cannot be
        // opened or read, the error is logged and the stored config stays as it was, which is null
        // on a first run.
        try (Reader reader = new InputStreamReader(context.getAssets().open("pay_config.json"), StandardCharsets.UTF_8)) {
            PayDataStore.getInstance().setPayConfigData(new Gson().fromJson(reader, PayConfigData.class));
        } catch (IOException e) {
            QLog.e("PayPageConfig", "pay config: " + e);
        }
    }

    public BackPressHandler getBackPressHandler() {
        return backPressHandler;
    }

    public int getBannerImagesResId() {
        // Returns resource ids only. The arrays are loaded by whoever uses them.
        return R.array.qnet_pay_banner_images;
    }

    public int getBannerTextsResId() {
        return R.array.qnet_pay_banner_texts;
    }

    /** Forgets the checkout's state: the last order and the user's pay status. */
    void reset() {
        PayDataStore.getInstance().clear();
    }
}

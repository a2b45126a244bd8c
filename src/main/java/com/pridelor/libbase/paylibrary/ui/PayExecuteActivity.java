package com.pridelor.libbase.paylibrary.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.pridelor.libbase.paylibrary.PayPageConfig;
import com.pridelor.libbase.paylibrary.ui.callback.PayLoginCallback;

import java.io.Serializable;

/**
 * The checkout screen.
 */
public class PayExecuteActivity extends AppCompatActivity {

    public interface PayAction {
        void execute();
    }

    public interface PayInterceptor {
        void onPay(PayAction action, String extras);
    }

    public static class PriceInfo implements Serializable {

        private final String price;

        public PriceInfo(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }
    }

    private PayLoginCallback loginCallback;
    private PayPageConfig.PayCallback payCallback;
    private PayInterceptor payInterceptor;
    private String userName;

    public void setLoginCallback(PayLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void refreshLoginState() {
    }

    public void continuePay() {
    }

    public void finishPay() {
        finish();
    }

    public void setPayCallback(PayPageConfig.PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void setPayInterceptor(PayInterceptor payInterceptor) {
        this.payInterceptor = payInterceptor;
    }
}

/*
 * initViews reads the price from PayDataStore, sets up the buttons and shows the user label.
 * Choosing a method in PayMethodDialog calls pay, which wraps the billing call in pendingPay and
 * either runs it at once or hands it to the PayInterceptor, which can run it later directly or
 * through continuePay. A paid order goes through onPaySuccess, which informs the app, stores the
 * order, opens PaySuccessActivity and then closes the screen or hands off to the screen's own
 * callback.
 */
package com.pridelor.libbase.paylibrary.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.pridelor.libbase.paylibrary.PayDataStore;
import com.pridelor.libbase.paylibrary.PayPageConfig;
import com.pridelor.libbase.paylibrary.R;
import com.pridelor.libbase.paylibrary.base.BasePayActivity;
import com.pridelor.libbase.paylibrary.billing.BillingService;
import com.pridelor.libbase.paylibrary.net.data.PayConfigData;
import com.pridelor.libbase.paylibrary.net.data.PayUserStatus;
import com.pridelor.libbase.paylibrary.ui.callback.PayLoginCallback;

import java.io.Serializable;

import qcom.common.utils.ToastHelper;

/**
 * The checkout screen: the price from the pay config, a pay button that opens the method sheet, and
 * the chosen method paid through the app's interceptor at the billing service. Back offers the
 * retention dialog. Extra "renew": the user renews a membership.
 */
public class PayExecuteActivity extends BasePayActivity {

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

    /**
     * These are set through the public setters below. While loginCallback is null, taps on the
     * user label and the return from another page do nothing.
     */
    private PayLoginCallback loginCallback;
    private PayPageConfig.PayCallback payCallback;
    private PayInterceptor payInterceptor;
    private String userName;
    /**
     * Stays null when the config or its price is missing. The price text is then not set, and
     * PayMethodDialog receives null.
     */
    private PriceInfo priceInfo;
    // The chosen payment, kept while a sign-in stands before it.
    private PayAction pendingPay;

    @Override
    protected String getLayoutName() {
        return "qnet_activity_pay";
    }

    @Override
    protected void initViews() {
        PayConfigData payConfigData = PayDataStore.getInstance().getPayConfigData();
        if (payConfigData != null && payConfigData.getPrice() != null) {
            priceInfo = new PriceInfo(payConfigData.getPrice());
            ((TextView) findViewById(R.id.qnet_pay_tv_price)).setText(getString(R.string.qnet_pay_price, priceInfo.getPrice()));
        }
        // Without the extra this gives false, so the standard title is shown.
        boolean renew = getIntent().getBooleanExtra("renew", false);
        ((TextView) findViewById(R.id.qnet_pay_tv_title)).setText(renew ? R.string.qnet_pay_renew_title : R.string.qnet_pay_title);
        findViewById(R.id.qnet_pay_tv_pay).setOnClickListener(v -> showPayMethodDialog());
        findViewById(R.id.qnet_pay_tv_user).setOnClickListener(v -> {
            if (loginCallback != null) {
                loginCallback.onLoginRequest();
            }
        });
        // Shows the sign-in text while userName is null or empty. After setUserName, call this
        // again to update the label.
        refreshLoginState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another page, such as the sign-in page.
        if (loginCallback != null) {
            loginCallback.onLoginPageClosed();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. A new dialog is shown each time, and only its
        // close action finishes the activity.
        PayBackDialog dialog = PayBackDialog.newInstance();
        dialog.setListener(new PayBackDialog.ActionListener() {
            @Override
            public void onClose() {
                dialog.dismiss();
                finish();
            }

            @Override
            public void onPurchase() {
                dialog.dismiss();
                showPayMethodDialog();
            }
        });
        dialog.show(getSupportFragmentManager(), "PayBackDialog");
    }

    private void showPayMethodDialog() {
        PayMethodDialog dialog = PayMethodDialog.newInstance();
        dialog.setPrice(priceInfo);
        dialog.setCallback(this::pay);
        dialog.show(getSupportFragmentManager(), "PayMethodDialog");
    }

    private void pay(int payType, PriceInfo priceInfo) {
        // Each new choice replaces the pending action, so a second method picked before the first
        // runs wins.
        pendingPay = () -> BillingService.pay(payType, priceInfo, new BillingService.Callback() {
            @Override
            public void onPaid(String orderNo, PayUserStatus userStatus) {
                onPaySuccess(orderNo, userStatus, priceInfo);
            }

            @Override
            public void onUnpaid() {
                // Cleared so that a later continuePay cannot repeat an order the billing service
                // refused.
                pendingPay = null;
                ToastHelper.showToast(PayExecuteActivity.this, getString(R.string.qnet_pay_unpaid));
                PayPageConfig.PayCallback appCallback = PayPageConfig.getInstance().getPayCallback();
                if (appCallback != null) {
                    appCallback.onPayComplete();
                }
            }
        });
        if (payInterceptor != null) {
            // The interceptor gets the method number as a string, for example "2" for payType 2,
            // and decides when, or whether, to run the action.
            payInterceptor.onPay(pendingPay, String.valueOf(payType));
        } else {
            // BillingService answers synchronously, so onPaid or onUnpaid has already run by the
            // time this returns.
            pendingPay.execute();
        }
    }

    private void onPaySuccess(String orderNo, PayUserStatus userStatus, PriceInfo priceInfo) {
        // Cleared first, so a continuePay during the steps below cannot charge a second time.
        pendingPay = null;
        // The app's callback forgets the old checkout state, so the new order is kept after it.
        PayPageConfig.PayCallback appCallback = PayPageConfig.getInstance().getPayCallback();
        if (appCallback != null) {
            appCallback.onPaySuccess(orderNo, priceInfo);
        }
        // Later screens read the order under the key "ORDER_NUM".
        PayDataStore.getInstance().putValue("ORDER_NUM", orderNo);
        PayDataStore.getInstance().getUserInfo().setUserStatus(userStatus);
        // The success screen starts before this one closes, so it sits on top when finishPay runs.
        startActivity(new Intent(this, PaySuccessActivity.class));
        // A screen-level callback takes the place of finishPay. The screen then stays open until
        // that callback closes it.
        if (payCallback != null) {
            payCallback.onPaySuccess(orderNo, priceInfo);
        } else {
            finishPay();
        }
    }

    public void setLoginCallback(PayLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void refreshLoginState() {
        // Call this only after onCreate has set the layout. Before that the view is not found and
        // this throws.
        TextView tvUser = findViewById(R.id.qnet_pay_tv_user);
        tvUser.setText(TextUtils.isEmpty(userName) ? getString(R.string.qnet_pay_login) : userName);
    }

    public void continuePay() {
        // Does nothing once the order was paid or refused, because both clear pendingPay.
        if (pendingPay != null) {
            pendingPay.execute();
        }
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

/*
 * Builds the post-purchase page from the PayDataStore and PayPageConfig singletons. The page has a
 * feature banner, an expiry or category line, and the stored order number with copy and onQqClick
 * buttons. The banner comes from server success info when useSuccessInfo is true. Otherwise it
 * comes from resource arrays named in PayPageConfig, or from success HTML in a web container when
 * the image array is empty. initViews does all the wiring and returns early when no PayConfigData
 * is stored. The renew button restarts PayExecuteActivity with renew=true and finishes this
 * screen. A back press also notifies PayPageConfig's BackPressHandler.
 */
package com.pridelor.libbase.paylibrary.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridelor.libbase.paylibrary.PayDataStore;
import com.pridelor.libbase.paylibrary.PayPageConfig;
import com.pridelor.libbase.paylibrary.PayPageConfig.BackPressHandler;
import com.pridelor.libbase.paylibrary.R;
import com.pridelor.libbase.paylibrary.base.BasePayActivity;
import com.pridelor.libbase.paylibrary.net.data.PayConfigData;
import com.pridelor.libbase.paylibrary.net.data.PayUserStatus;
import com.pridelor.libbase.paylibrary.net.data.VipFeature;
import com.pridelor.libbase.paylibrary.ui.adapter.VipFeatureBannerAdapter;
import com.pridelor.libbase.paylibrary.view.WebViewContainer;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import qcom.common.utils.StatusBarHelper;
import qcom.common.utils.ToastHelper;

public class PaySuccessActivity extends BasePayActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on each resume rather than once, so the dark status bar mode is restored when
        // the user returns from another screen.
        boolean isDarkStatusBar = getResources().getBoolean(R.bool.is_dark_status_bar);
        if (isDarkStatusBar) {
            StatusBarHelper.setStatusBarMode(this, true, true, Color.TRANSPARENT);
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The global handler is then told, if one is
        // registered.
        super.onBackPressed();
        BackPressHandler backPressHandler = PayPageConfig.getInstance().getBackPressHandler();
        if (backPressHandler != null) {
            backPressHandler.onBack();
        }
    }

    @Override
    protected void initViews() {
        PayConfigData payConfigData = PayDataStore.getInstance().getPayConfigData();
        // Without config data no view is wired, including the close and renew buttons.
        if (payConfigData == null) {
            return;
        }
        TextView tvAtOnce = findViewById(getIdByName("qnet_tv_at_once"));
        // 关闭按钮
        View pageClose = findViewById(R.id.qnet_page_close);
        // On this path getSuccessInfo must be non-null, and each banner string is wrapped in its
        // own VipFeature.
        if (useSuccessInfo()) {
            pageClose.setVisibility(View.VISIBLE);
            List<String> bannerList = payConfigData.getSuccessInfo().getBannerList();
            List<VipFeature> vipFeatures = new ArrayList<>();
            for (int i = 0; i < bannerList.size(); i++) {
                vipFeatures.add(new VipFeature(bannerList.get(i)));
            }
            Banner banner = findViewById(R.id.qnet_page_banner);
            banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                    .setAdapter(new VipFeatureBannerAdapter(vipFeatures));
            banner.setVisibility(View.VISIBLE);
            CircleIndicator indicator = findViewById(R.id.custom_indicator);

            // A custom_indicator in the layout is used where it sits (false keeps it from being
            // attached into the banner). Otherwise a new CircleIndicator is handed to the banner.
            if (indicator != null) {
                indicator.setVisibility(View.VISIBLE);
                banner.setIndicator(indicator, false);
            } else {
                //设置指示器
                banner.setIndicator(new CircleIndicator(this));
            }
            TextView tvPayTitle = findViewById(R.id.tv_pay_title);
            TextView tvPaySubTitle = findViewById(R.id.tv_pay_sub_title);
            PayConfigData.SuccessInfoDTO successInfo = payConfigData.getSuccessInfo();
            // Title and subtitle are shown only when non-empty; otherwise they keep the layout's
            // visibility.
            if (!TextUtils.isEmpty(successInfo.getBuyTitle())) {
                tvPayTitle.setText(successInfo.getBuyTitle());
                tvPayTitle.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(successInfo.getBuySubTitle())) {
                tvPaySubTitle.setText(successInfo.getBuySubTitle());
                tvPaySubTitle.setVisibility(View.VISIBLE);
            }
        } else {
            // The same array resource is read twice. The TypedArray supplies drawable ids, and the
            // int array is used only for its length, which chooses banner or HTML. For example, 3
            // images give 3 VipFeatures paired with bannerTexts[0..2]. An entry that is not a
            // resource falls back to qent_ic_pay_login_header.
            TypedArray bannerImages = getApplication().getResources().obtainTypedArray(PayPageConfig
                    .getInstance().getBannerImagesResId());
            int[] imageResources = getResources().getIntArray(PayPageConfig
                    .getInstance().getBannerImagesResId());
            // The texts array needs at least as many entries as the images array, or bannerTexts[i]
            // throws.
            String[] bannerTexts = getResources().getStringArray(PayPageConfig
                    .getInstance().getBannerTextsResId());
            if (imageResources.length > 0) {
                List<VipFeature> vipFeatures = new ArrayList<>();
                for (int i = 0; i < imageResources.length; i++) {
                    int resId = bannerImages.getResourceId(i, R.mipmap.qent_ic_pay_login_header);
                    vipFeatures.add(new VipFeature(resId, bannerTexts[i]));
                }
                Banner banner = findViewById(R.id.qnet_page_banner);
                banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                        .setAdapter(new VipFeatureBannerAdapter(vipFeatures));
                banner.setVisibility(View.VISIBLE);
                CircleIndicator indicator = findViewById(R.id.custom_indicator);

                if (indicator != null) {
                    indicator.setVisibility(View.VISIBLE);
                    banner.setIndicator(indicator, false);
                } else {
                    //设置指示器
                    banner.setIndicator(new CircleIndicator(this));
                }
            } else {
                String successHtml = payConfigData.getSuccessHtml();
                WebViewContainer webViewContainer = findViewById(R.id.qnet_pay_web_container);
                webViewContainer.loadContent(successHtml, false);
                webViewContainer.setVisibility(View.VISIBLE);
            }
            // Recycled on both the banner and the HTML branch, once every resource id has been
            // read.
            bannerImages.recycle();
        }
        // Renew opens PayExecuteActivity with the renew extra and closes this page so it is not
        // left on the back stack.
        tvAtOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccessActivity.this, PayExecuteActivity.class);
                intent.putExtra("renew", true);
                startActivity(intent);
                finish();
            }
        });

        int vipTypeId = getIdByName("qnet_tv_vip_type");
        ImageButton ibTip = findViewById(getIdByName("qnet_ib_tip"));
        TextView tvVipType = findViewById(vipTypeId);
        // When an expiry time exists, it is formatted into qnet_pay_expire and the tip and renew
        // controls are shown. When it is missing, or there is no status at all, the
        // qnet_pay_category text is shown and those controls keep the layout's visibility.
        PayUserStatus payUserStatus = PayDataStore.getInstance().getUserInfo().getUserStatus();
        int payCategoryTip = getStringIdByName("qnet_pay_category");
        if (payUserStatus != null) {
            //获取过期时间
            String expireTime = payUserStatus.getExpireTime();

            if (!TextUtils.isEmpty(expireTime)) {
                String payTimeTip = getString(getStringIdByName("qnet_pay_expire"), expireTime);
                tvVipType.setText(payTimeTip);
                ibTip.setVisibility(View.VISIBLE);
                tvAtOnce.setVisibility(View.VISIBLE);
            } else {
                tvVipType.setText(getString(payCategoryTip));
            }
        } else {
            tvVipType.setText(getString(payCategoryTip));
        }
        ibTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayTipDialog.newInstance().show(getSupportFragmentManager(), "PayTipDialog");
            }
        });

        int successId = getIdByName("qnet_tv_success");
        int memberId = getIdByName("qnet_tv_member_id");
        TextView tvSuccess = findViewById(successId);
        TextView tvMemberId = findViewById(memberId);
        // The order number is read from the store under ORDER_NUM. The copy button copies this
        // displayed text.
        tvSuccess.setText(PayDataStore.getInstance().getValue("ORDER_NUM"));
        findViewById(R.id.qnet_pay_success_tv_copy).setOnClickListener(v -> onOrderCopyClick(tvSuccess, v));

        int serviceNumberId = getIdByName("qnet_tv_service_number");
        int serviceId = getIdByName("qnet_tv_service");
        TextView tvServiceNumber = findViewById(serviceNumberId);
        TextView tvService = findViewById(serviceId);
        findViewById(R.id.qnet_pay_success_tv_qq).setOnClickListener(this::onQqClick);

        pageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 点击“复制”
    private void onOrderCopyClick(TextView tvOrderNum, View v) {
        copyToClipboard(tvOrderNum);
    }

    // 点击QQ
    private void onQqClick(View v) {
        openQq();
    }

    // 复制到剪切板
    private void copyToClipboard(TextView tvOrderNum) {
        // Copies the TextView's current text rather than re-reading the store, so the clipboard
        // matches what the user sees.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", tvOrderNum.getText().toString());
        clipboard.setPrimaryClip(clip);
        ToastHelper.showToast(this, "已复制");
    }

    // 唤起QQ
    private void openQq() {
        Intent intent = new Intent();
        // The URI is a fixed prefix with the qnet_pay_vip_join_qq_key string resource appended
        // unencoded. The catch ignores the case where no installed app can handle it.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + getResources().getString(R.string.qnet_pay_vip_join_qq_key)));
        try {
            startActivity(intent);
        } catch (Exception e) {
            // 无法打开时忽略
        }
    }

    @Override
    protected String getLayoutName() {
        return "qnet_activity_pay_success";
    }
}

/*
 * Base Android application that wires together startup, ads, login, VIP state, payments, analytics
 * and crash reporting. onCreate pre-initializes the ad SDK. initCommonSdk sets shared HTTP
 * headers, login callbacks, the data reporter and activity hooks, then finishes SDK setup on a
 * background thread that announces completion through the app view model and SdkInitCenter. VIP
 * information flows from VipInfoManager's LiveData into AdManager's show-ad flag, and pay, login
 * and logout events reset that state. A return to the foreground may show a splash ad on the main
 * screen, limited by the time of the last ad shown; subclasses adjust behavior through protected
 * hooks, which mostly do nothing by default.
 */
package com.pridelor.libbase.appbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Observer;

import com.kwad.sdk.api.proxy.app.AdSdkFileProvider;
import com.pridelor.libbase.AppSettings;
import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.adlibrary.QAdSdk;
import com.pridelor.libbase.adlibrary.http.AdHttpConfig;
import com.pridelor.libbase.appbase.ad.AdManager;
import com.pridelor.libbase.appbase.ad.SplashActivity;
import com.pridelor.libbase.appbase.bean.AppItem;
import com.pridelor.libbase.appbase.event.VipStateReceiver;
import com.pridelor.libbase.appbase.ui.MainActivity;
import com.pridelor.libbase.appbase.utils.AppUtils;
import com.pridelor.libbase.cache.AppCacheFlags;
import com.pridelor.libbase.cache.DeviceInfoCache;
import com.pridelor.libbase.callback.SdkInitCenter;
import com.pridelor.libbase.count.sdk.CountSdk;
import com.pridelor.libbase.data.DataRecord;
import com.pridelor.libbase.data.DataReporter;
import com.pridelor.libbase.libvipinfo.VipInfoManager;
import com.pridelor.libbase.libvipinfo.http.entity.VipInfoEntity;
import com.pridelor.libbase.login.AccountManager;
import com.pridelor.libbase.login.LoginActivity;
import com.pridelor.libbase.login.LoginHelper;
import com.pridelor.libbase.login.LoginSdk;
import com.pridelor.libbase.login.UserInfoManager;
import com.pridelor.libbase.login.adapter.LoginAdapter;
import com.pridelor.libbase.paylibrary.PayPageConfig;
import com.pridelor.libbase.paylibrary.PayStateReset;
import com.pridelor.libbase.paylibrary.ui.PayExecuteActivity;
import com.pridelor.libbase.paylibrary.ui.callback.PayLoginCallback;
import com.pridelor.libbase.qlog.QLog;
import com.pridelor.libbase.qlog.crashreport.CrashReporter;
import com.pridelor.libbase.qlog.pushlog.PushLogManager;
import com.pridelor.libbase.utilcode.util.PhoneUtils;
import com.pridelor.libbase.utils.BuglyUtils;
import com.pridelor.libbase.utils.ChannelUtils;
import com.pridelor.libbase.utils.CrashExtras;
import com.pridelor.libbase.utils.CrashInfoHelper;
import com.pridelor.libbase.utils.DeviceInitializer;
import com.pridelor.libbase.utils.OaidHelper;
import com.pridelor.libbase.utils.TaskExecutor;
import com.pridelor.libbase.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qcom.common.CommonSdk;
import qcom.common.activity.ActivityStackManager;
import qcom.zhouyou.http.EasyHttp;
import qcom.zhouyou.http.callback.SimpleCallBack;
import qcom.zhouyou.http.exception.ApiException;
import qcom.zhouyou.http.model.HttpHeaders;

public class AppApplication extends LibBaseApplication {

    private static final String TAG = "";

    /**
     * List of AppItem entries exposed through getItems; the same list object is returned directly,
     * so callers share it and can modify it.
     */
    private ArrayList<AppItem> items = new ArrayList<>();

    // 记录上一次退出后台的时间
    private long lastBackgroundTime;

    /**
     * Pay action captured by the most recent pay interceptor call; each new pay attempt overwrites
     * it.
     */
    private PayExecuteActivity.PayAction payCallback;

    /**
     * Shared app state view model, used by ad, logout and pay callbacks to show or dismiss ads and
     * to read login state and the display name.
     */
    private AppStateViewModel viewModel;

    @Override
    public void onCreate() {
        super.onCreate();

        // Created right after super.onCreate so that refreshAdState below can use it.
        viewModel = createViewModelProvider().get(AppStateViewModel.class);

        QAdSdk.getInstance().preInit(getApplicationContext(), getChannelName());
        QLog.log(TAG, "QAdSdk.getInstance().preInit end");

        // Applies the cached VIP state once at startup: in account mode, a VIP user triggers
        // tryShowAd.
        refreshAdState();

        initUmengSdk();
    }

    @Override
    protected void attachBaseContext(Context base) {

        // Class names handed to BuglyUtils before the base context is attached; only the ad SDK's
        // file provider class is added here.
        List<String> importantProcessNames = new ArrayList<>();
        importantProcessNames.add(AdSdkFileProvider.class.getName());
        BuglyUtils.registerClassNames(importantProcessNames);

        super.attachBaseContext(base);
    }

    /**
     * 应用退到后台时调用
     */
    @Override
    protected void onBackground() {
        super.onBackground();
        // 应用退到后台时记录当前时间
        lastBackgroundTime = System.currentTimeMillis();
    }

    /**
     * 应用恢复到前台时调用
     */
    @Override
    protected void onForeground() {
        QLog.log(TAG, "onForeground");
        // 计算从退出后台到恢复的时间间隔
        long duration = System.currentTimeMillis() - lastBackgroundTime;
        // The default threshold is 1200 ms. lastBackgroundTime starts at 0, so a foreground event
        // with no earlier background gives a very large duration and is not treated as short.
        long threshold = getMinBackgroundDuration();
        if (duration < threshold) {
            // 时间间隔小于阈值，视为短暂切换
            QLog.log(TAG, "前后台切换间隔 : " + duration);
            try {
                DataReporter.onEvent(this, "ct_min_background_duration");
            } catch (Throwable e) {

            }


            // Only a short switch reaches this check. When the hook returns true, the method
            // returns before the splash check, the run-mode refresh and the final event; the
            // default hook returns false, so short switches still fall through.
            boolean skipSplash = checkBackgroundDuration();
            if (skipSplash) {
                QLog.log(TAG, "checkBackgroundDuration true");
                return;
            }
        }

        // A splash is considered only when settings do not disable it, the subclass hook does not
        // veto it and the top activity counts as the main screen.
        if (!AppSettings.getInstance().isSplashDisabled() && !shouldSkipSplashAd()) {
            Activity currentActivity = ActivityStackManager.getInstance().getTopActivity();
            if (isMainActivity(currentActivity)) {
                long currentTimeMillis = System.currentTimeMillis();
                QLog.log(TAG, "onForeground currentTimeMillis : " + currentTimeMillis);
                long showAdLastTime = AppSettings.getInstance().getShowAdLastTime();
                QLog.log(TAG, "onForeground showAdLastTime : " + showAdLastTime);
                // Milliseconds since the last ad, converted to whole seconds. For example, 45 000
                // ms gives 45, so with a limit of 60 no splash is shown; 61 000 ms gives 61 and
                // the splash is shown.
                long diffTime = (currentTimeMillis - showAdLastTime) / 1000;
                int showAdLimitSplash = AppConfig.getInstance().getShowAdLimitSplash();
                QLog.log(TAG, "onForeground showAdLimitSplash : " + showAdLimitSplash);
                if (diffTime >= showAdLimitSplash) {
                    QLog.log(TAG, "onForeground showSplashAd");
                    AdManager.getInstance().showSplashAd(currentActivity, "background_to_foreground", SplashActivity.class);
                }
            }
        }

        // Re-reports the run-mode or VIP event on each foreground return that was not cut short
        // above.
        refreshRunMode();

        DataReporter.onEvent(this, "");

    }

    /**
     * Hook that chooses which top activity may host the foreground splash ad; the default is
     * MainActivity.
     */
    protected boolean isMainActivity(Activity currentActivity) {
        return currentActivity instanceof MainActivity;
    }

    /**
     * Hook for subclasses to suppress the foreground splash ad; false by default.
     */
    protected boolean shouldSkipSplashAd() {
        return false;
    }

    @Override
    protected void reportStartupStats() {
        super.reportStartupStats();

        AdHttpConfig.setToken(null);

        DeviceInitializer.init(this);

        // 上报字体的缩放
        HashMap<String, Object> extra = new HashMap<>();
        // Font scale is sent as a string; for example, a scale of 1.15 becomes "1.15".
        extra.put("scale", String.valueOf(getResources().getConfiguration().fontScale));
        DataReporter.onEventWithExtra(this, "ct_fscale", extra);

    }

    @Override
    protected void initCommonSdk() {
        super.initCommonSdk();

        QLog.log(TAG, "initCommonSdk");

        CommonSdk.getInstance().init(this);

        boolean simCardReady;
        try {
            simCardReady = PhoneUtils.isSimCardReady();
        } catch (Exception e) {
            CrashReporter.reportException(e);
            // 兜底为true，防止因获取异常导致业务功能关闭！
            simCardReady = true;
        }

        HttpHeaders headers = new HttpHeaders();
        // The userId header carries null when no user is logged in.
        headers.put("userId", UserInfoManager.getInstance().isLogin() ? UserInfoManager.getInstance().getUserId() : null);
        headers.put("simCardReady", String.valueOf(simCardReady));

        // Tags the count SDK with the uid only for a logged-in user; the login adapter and logout
        // listener keep this property in step later.
        if (UserInfoManager.getInstance().isLogin()) {
            CountSdk.getInstance().setProperty("uid", UserInfoManager.getInstance().getUserId());
        }

        EasyHttp.getInstance().addCommonHeaders(headers);

        initLanguage();

        initLoginCallback();

        initLoginSdk();

        initQData();

        PushLogManager.getInstance().start();

        registerActivityCallbacks();

        // 异步初始化第三方SDK及请求VIP
        new Thread(() -> initSdkAsync()).start();


        // Global pay callback. Completion and success both reset user, VIP, ad and pay state so
        // that fresh data is loaded. Success first asks the view model to show an ad, and each
        // path ends with its subclass hook.
        PayPageConfig.getInstance().setPayCallback(new PayPageConfig.PayCallback() {

            @Override
            public void onPayComplete() {
                resetUserState();

                onPayFinished();
            }

            @Override
            public void onPaySuccess(String orderNo, PayExecuteActivity.PriceInfo priceInfo) {
                viewModel.tryShowAd();

                resetUserState();

                onPayResult(orderNo, priceInfo);
            }
        });

        // Reports the run-mode or VIP event once at the end of common setup.
        refreshRunMode();

    }

    /**
     * Runs on the worker thread started in initCommonSdk. The third-party hook runs first, then a
     * VIP request whose result arrives later, so the ad flag set next uses the already cached VIP
     * info and fetchVipInfo's success callback updates it again. postValue is used because this is
     * off the main thread. Observers of sdkInitLiveData and SdkInitCenter learn of completion only
     * after the pay and ad SDKs have started.
     */
    private void initSdkAsync() {
        initThirdSdk();
        QLog.log(TAG, "initThirdSdk");

        // 异步请求VIP信息
        fetchVipInfo();
        QLog.log(TAG, "initVipInfo");

        String channelName = getChannelName();

        AdManager.getInstance().setShowAd(!VipInfoManager.getInstance().getVipInfo().isVip);

        PayPageConfig.getInstance().init(getApplicationContext(), channelName);
        QLog.log(TAG, "QPaySdk.getInstance().init");


        QAdSdk.getInstance().start();
        QLog.log(TAG, "sdkIsInit complete");

        getAppViewModel().sdkInit = true;
        getAppViewModel().sdkInitLiveData.postValue(true);

        SdkInitCenter.getInstance().notifyInitComplete();
    }

    /**
     * 按运营模式上报体验版或付费用户事件
     */
    private void refreshRunMode() {
        // The run mode is consulted only when shouldDelayOaid() is true. An unexpired "trial"
        // reports ct_trial; an expired trial or any other non-empty mode falls back to the VIP
        // check; an empty mode reports nothing. When shouldDelayOaid() is false, only the VIP
        // check runs.
        if (shouldDelayOaid()) {

            String runMode = TaskExecutor.getInstance().getRunMode();
            if (!TextUtils.isEmpty(runMode)) {

                if ("trial".equals(runMode)) {
                    if (!TaskExecutor.getInstance().isTrialExpired()) {
                        // 体验版本
                        DataReporter.onEvent(this, "ct_trial");
                    } else {
                        trackVipStatus();
                    }
                } else {
                    trackVipStatus();
                }

                QLog.log(TAG, "当前运营模式 : " + runMode);
                QLog.log(TAG, "getExperienceStartTime : " + TaskExecutor.getInstance().getExperienceStartTime());
                QLog.log(TAG, "getExperienceTime : " + TaskExecutor.getInstance().getExperienceTime());
            }
        } else {
            trackVipStatus();
        }
    }

    /**
     * Reports ct_vip only for a logged-in user whose cached VIP info is VIP; otherwise nothing is
     * sent.
     */
    private void trackVipStatus() {
        if (UserInfoManager.getInstance().isLogin() && VipInfoManager.getInstance().getVipInfo().isVip) {
            QLog.log(TAG, "vip = true");
            // 付费用户
            DataReporter.onEvent(this, "ct_vip");
        }
    }

    /**
     * Called after payment. It marks user and VIP info for refresh and requests fresh VIP data,
     * turns ads off until the VIP observer recomputes the flag, reloads the ad library's config
     * and clears pay state.
     */
    private void resetUserState() {
        QLog.log(TAG, "");
        UserInfoManager.getInstance().setNeedRefresh(true);

        AdManager.getInstance().setShowAd(false);

        VipInfoManager.getInstance().setNeedRefresh(true);
        VipInfoManager.getInstance().refreshVipInfo();

        com.pridelor.libbase.adlibrary.AdManager.getInstance().reloadAdConfig();

        PayStateReset payStateReset = new PayStateReset();
        payStateReset.reset();
    }

    @Override
    protected void initExtra() {
        // Crash strategy whose callbacks attach CrashExtras.collect() as key/value extras and a
        // fixed UTF-8 byte payload; if encoding fails, the payload stays null.
        CrashReporter.Strategy strategy = new CrashReporter.Strategy();

        strategy.setCrashCallback(new CrashReporter.CrashCallback() {
            @Override
            public Map<String, String> onCrashExtraMap(int priority, String tag, String th, String rawCrashData) {
                ToastUtils.show(LibBaseApplication.getInstance(), "");
                Log.d(TAG, "" + th);
                return CrashExtras.collect();
            }

            @Override
            public byte[] onCrashExtraData(int priority, String tag, String th, String rawCrashData) {
                Log.d(TAG, "" + th);
                byte[] extraData = null;
                try {
                    extraData = "Extra data1".getBytes("UTF-8");
                } catch (Exception e) {
                }
                return extraData;
            }
        });

        CrashReporter.init(getApplicationContext(), strategy);
        // Channel and device info are applied to the reporter after it is initialized.
        CrashReporter.setChannel(this, getChannelName());

        CrashReporter.setDeviceInfo(new CrashInfoHelper(this).getInfo());
    }

    private void initQData() {
        QLog.log(TAG, "initQData");
        String channelName = getChannelName();


        DataRecord dataInfo = new DataRecord();

        String uid = DeviceInfoCache.getInstance().getUid();
        // The uid is set only when the device cache holds a non-empty value.
        if (!TextUtils.isEmpty(uid)) {
            dataInfo.setUid(uid);
        }

        dataInfo.setOaid(OaidHelper.getOaid());

        // A custom channel from TaskExecutor takes precedence over the build channel from
        // ChannelUtils.
        if (TaskExecutor.getInstance().hasCustomChannel()) {
            dataInfo.setChannel(TaskExecutor.getInstance().getCustomChannel());
        } else {
            dataInfo.setChannel(channelName);
        }

        DataReporter.init(this, dataInfo);

        // Reported after DataReporter.init so the event goes through an initialized reporter;
        // skipped when there is no error text.
        String loadModelError = TaskExecutor.getInstance().getLoadModelError();
        if (!TextUtils.isEmpty(loadModelError)) {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("msg", loadModelError);
            DataReporter.onEventWithExtra(this, "exception_load_operation_model_error", extra);
        }

    }

    private void initLoginSdk() {
        QLog.log(TAG, "initLoginSdk");
        // useSimpleLogin chooses between minimal login setup and full setup with auth and
        // third-party providers; the default is full.
        if (useSimpleLogin()) {
            LoginSdk.initSimple(this);
        } else {
            LoginSdk.init(this);
            LoginSdk.getInstance().initAuth(this);
            LoginSdk.getInstance().initThirdParty(this);
        }
    }

    private void initUmengSdk() {
        // The Umeng key and channel come from string resources, not from getChannelName; this runs
        // from onCreate.
        LoginSdk.initUmeng(this, getResources().getString(R.string.um_app_key), getResources().getString(R.string.app_channel));
    }

    private void initLoginCallback() {
        QLog.log(TAG, "initLoginCallback");
        // On login, VIP info is refreshed first, then the subclass hook runs, then the count SDK
        // uid is set if the user is now logged in.
        LoginSdk.getInstance().setLoginAdapter(new LoginAdapter() {
            @Override
            public void onLogin(String uid) {
                VipInfoManager.getInstance().refreshVipInfo();

                onLoginSuccess(uid);

                if (UserInfoManager.getInstance().isLogin()) {
                    CountSdk.getInstance().setProperty("uid", UserInfoManager.getInstance().getUserId());
                }
            }

        });

        // A user change refreshes VIP info and drops the uid property from the count SDK.
        LoginHelper.getInstance().setOnUserChangedListener(AppApplication::clearUserTracking);

        // On logout, ads are dismissed, and resetAccountLiveData is posted only when the resource
        // flag says the app is not restarted. Pay state is then reset and the uid property
        // removed.
        AccountManager.getInstance().setLogoutListener(new AccountManager.LogoutListener() {
            @Override
            public void onLogoutAccount() {
                viewModel.dismissAd();

                if (!getResources().getBoolean(com.pridelor.libbase.login.R.bool.reset_account_restart_app)) {
                    getAppViewModel().resetAccountLiveData.postValue(true);
                }

                PayStateReset payStateReset = new PayStateReset();
                payStateReset.reset();

                CountSdk.getInstance().removeProperty("uid");
            }
        });

        // Registered with observeForever, without a lifecycle owner. Null values are ignored;
        // otherwise the show-ad flag becomes the inverse of the cached VIP flag, read from
        // VipInfoManager rather than the emitted entity, and refreshAdState runs.
        VipInfoManager.getInstance().getVipInfoLiveData().observeForever(new Observer<VipInfoEntity>() {

            @Override
            public void onChanged(VipInfoEntity vipInfoEntity) {
                handle(vipInfoEntity);
            }

            public void handle(VipInfoEntity vipInfoEntity) {
                if (vipInfoEntity != null) {
                    AdManager.getInstance().setShowAd(!VipInfoManager.getInstance().getVipInfo().isVip);

                    refreshAdState();
                }
            }
        });
    }

    private static void clearUserTracking() {
        VipInfoManager.getInstance().refreshVipInfo();
        CountSdk.getInstance().removeProperty("uid");
    }

    public boolean initHttp2() {
        return false;
    }

    @Override
    public String getChannelName() {
        return ChannelUtils.getChannel(this);
    }

    private void fetchVipInfo() {

        // On first install no VIP request is made, so the ad flag keeps the value set from cached
        // info.
        if (AppCacheFlags.getInstance().isFirstInstall()) {
            QLog.log(TAG, "");
            return;
        }

        VipInfoManager.getInstance().requestVipInfo(new SimpleCallBack<VipInfoEntity>() {
            @Override
            public void onSuccess(VipInfoEntity vipInfoEntity) {
                AdManager.getInstance().setShowAd(!VipInfoManager.getInstance().getVipInfo().isVip);
            }

            // Errors are ignored, so the flag set in initSdkAsync stays as it was.
            @Override
            public void onError(ApiException e) {

            }
        });
    }

    private void registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // Every created activity passes through handlePayActivity, which itself filters for
            // pay screens.
            public void onActivityCreated(Activity activity, Bundle bundle) {
                AppApplication.this.handlePayActivity(activity);
            }

            // On resume, a pay screen sends a logged-out user to login only when force login and
            // account mode are both on; toLogin does nothing for a logged-in user.
            public void onActivityResumed(Activity activity) {
                boolean forceLogin = AppUtils.isForceLogin();
                if (forceLogin) {
                    if (AppUtils.isAccountMode()) {
                        if (activity instanceof PayExecuteActivity) {
                            QLog.log(TAG, "onActivityResumed");
                            AppApplication.this.toLogin(activity);
                        }
                    }
                }
            }

            public void onActivityDestroyed(Activity activity) {
            }


            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }
        });
    }

    /**
     * Subclass hooks called by the global pay callback after user state has been reset; empty
     * here.
     */
    protected void onPayFinished() {
    }
    protected void onPayResult(String orderNo, PayExecuteActivity.PriceInfo priceInfo) {
    }
    protected void onLoginSuccess(String uid) {

    }

    /**
     * Only in account mode does a VIP user trigger tryShowAd, which skips the call while an ad is
     * already showing.
     */
    private void refreshAdState() {
        if (AppUtils.isAccountMode()) {
            if (VipInfoManager.getInstance().getVipInfo().isVip) {
                viewModel.tryShowAd();
            }
        }
    }

    public ArrayList<AppItem> getItems() {
        return items;
    }

    /**
     * Acts only on PayExecuteActivity. In account mode it installs an interceptor that checks
     * login only under force login, a login callback for login requests and page close, a LoginSdk
     * callback and a per-screen pay callback. In other modes a plain interceptor always requires
     * login.
     */
    protected void handlePayActivity(Activity activity) {

        if (activity instanceof PayExecuteActivity) {

            PayExecuteActivity payActivity = (PayExecuteActivity) activity;

            if (AppUtils.isAccountMode()) {
                bindPayCallbackWithCheck(payActivity);

                payActivity.setLoginCallback(new PayLoginCallback() {
                    @Override
                    public void onLoginRequest() {
                        // A logged-out user gets VipStateReceiver registered on this activity and
                        // is sent to LoginActivity. A logged-in user sees the login helper, and on
                        // exit the shown name and login state are refreshed.
                        if (!UserInfoManager.getInstance().isLogin()) {
                            VipStateReceiver.register(activity);
                            LoginActivity.start(payActivity, "login");
                        } else {
                            LoginHelper.getInstance().showLogin(activity, new LoginHelper.LoginExitListener() {
                                @Override
                                public void onLoginExit() {
                                    payActivity.setUserName(viewModel.getDisplayName());
                                    payActivity.refreshLoginState();
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoginPageClosed() {
                        payActivity.setUserName(viewModel.getDisplayName());
                        // 检查登录态决定是否执行支付
                        if (viewModel.isLoggedIn()) {
                            payActivity.continuePay();
                        }
                    }
                });

                // A new callback is added each time a pay screen is created in account mode.
                // Success updates the shown name and continues payment; errors and failures are
                // ignored.
                LoginSdk.getInstance().addLoginCallback(new LoginSdk.LoginCallback() {
                    @Override
                    public void onSuccess(String uid) {
                        payActivity.setUserName(viewModel.getDisplayName());
                        payActivity.continuePay();
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onFail(String code) {

                    }
                });

                payActivity.setPayCallback(new PayPageConfig.PayCallback() {

                    @Override
                    public void onPaySuccess(String orderNo, PayExecuteActivity.PriceInfo priceInfo) {

                        // A payment success without a login opens login instead of finishing the
                        // pay screen.
                        if (!UserInfoManager.getInstance().isLogin()) {
                            LoginActivity.start(activity, "login");
                            return;
                        }

                        payActivity.finishPay();
                    }
                });
            } else {
                bindPayCallback(payActivity);
            }
        }
    }

    private void toLogin(Activity activity) {
        QLog.log(TAG, "toLogin");
        if (!(UserInfoManager.getInstance().isLogin())) {
            LoginActivity.start(activity, "login");
        }
    }

    /**
     * Stores the action and runs it at once for a logged-in user; a logged-out user is sent to
     * login and the action stays in payCallback without running.
     */
    private void bindPayCallback(PayExecuteActivity payActivity) {
        if (payActivity != null) {
            payActivity.setPayInterceptor(new PayExecuteActivity.PayInterceptor() {
                @Override
                public void onPay(PayExecuteActivity.PayAction payCallback, String extras) {
                    AppApplication.this.payCallback = payCallback;

                    if (!UserInfoManager.getInstance().isLogin()) {
                        LoginActivity.start(payActivity, "login");
                        return;
                    }
                    AppApplication.this.payCallback.execute();
                }
            });
        }
    }

    /**
     * Like bindPayCallback, but login is required only when force login is on; otherwise the
     * action runs for any user.
     */
    private void bindPayCallbackWithCheck(PayExecuteActivity payActivity) {
        if (payActivity != null) {
            payActivity.setPayInterceptor(new PayExecuteActivity.PayInterceptor() {
                @Override
                public void onPay(PayExecuteActivity.PayAction payCallback, String extras) {
                    AppApplication.this.payCallback = payCallback;

                    if (AppUtils.isForceLogin()) {
                        if (!UserInfoManager.getInstance().isLogin()) {
                            LoginActivity.start(payActivity, "login");
                            return;
                        }
                    }

                    AppApplication.this.payCallback.execute();
                }
            });
        }
    }

    /**
     * Hook called from initCommonSdk before login setup; empty by default.
     */
    protected void initLanguage() {

    }

    /**
     * Hook run first on the worker thread, so slow work here delays the sdkInit signal.
     */
    protected void initThirdSdk() {
    }

    protected boolean useSimpleLogin() {
        return false;
    }

    /**
     * Consulted only after a short background stay; returning true skips the rest of onForeground.
     */
    protected boolean checkBackgroundDuration() {
        return false;
    }

    /**
     * Compared with the millisecond gap in onForeground; for example, a 900 ms gap counts as short
     * and a 1500 ms gap does not.
     */
    protected long getMinBackgroundDuration() {
        // 1200 毫秒
        return 60 * 20;
    }
}

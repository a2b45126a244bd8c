/*
 * Abstract Application base that drives app startup. onCreate sets up logging, settings, a
 * ViewModel store and activity lifecycle forwarding, then either asks PrivacyCallbackCenter for
 * consent or calls onPrivacyAgreed at once; a callback registered earlier runs the same
 * onPrivacyAgreed once consent arrives. onPrivacyAgreed runs the subclass hooks, builds device
 * info and configures networking in initHttp: global headers, an appLanguage parameter
 * interceptor, an optional AES request and response interceptor, and a global error handler whose
 * code 618 starts migrateUser. OAID loading ends in initCommonSdk, and each true value on the
 * AppViewModel spStatus LiveData flushes cached logs and sends the environment events in
 * reportStartupStats.
 */
package com.pridelor.libbase;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pridelor.libbase.adlibrary.AdManager;
import com.pridelor.libbase.adlibrary.adreview.AdReviewConfig;
import com.pridelor.libbase.adlibrary.adreview.AdReviewManager;
import com.pridelor.libbase.advp.PrivacyPolicyTracker;
import com.pridelor.libbase.antidebug.AntiDebug;
import com.pridelor.libbase.antidebug.IAntiDebugCallback;
import com.pridelor.libbase.appupdate.checker.AppUpdateChecker;
import com.pridelor.libbase.cache.AppCacheFlags;
import com.pridelor.libbase.cache.CacheFlags;
import com.pridelor.libbase.cache.DeviceInfoCache;
import com.pridelor.libbase.callback.PrivacyCallbackCenter;
import com.pridelor.libbase.count.sdk.CountSdk;
import com.pridelor.libbase.data.DataReporter;
import com.pridelor.libbase.data.cache.DataCache;
import com.pridelor.libbase.dialog.PrivacyDialog;
import com.pridelor.libbase.error.OpenSpCacheException;
import com.pridelor.libbase.http.entity.EncryptDoneTag;
import com.pridelor.libbase.interceptor.ParamInterceptor;
import com.pridelor.libbase.libvipinfo.VipInfoManager;
import com.pridelor.libbase.libvipinfo.http.entity.VipInfoEntity;
import com.pridelor.libbase.login.UserInfoManager;
import com.pridelor.libbase.login.http.entity.LoginEntity;
import com.pridelor.libbase.login.http.entity.bean.LoginParams;
import com.pridelor.libbase.privacy.PrivacyManager;
import com.pridelor.libbase.qlog.QLog;
import com.pridelor.libbase.qlog.crashreport.CrashReporter;
import com.pridelor.libbase.statistics.StatisticsManager;
import com.pridelor.libbase.utils.AesUtils;
import com.pridelor.libbase.utils.BuglyUtils;
import com.pridelor.libbase.utils.ChannelUtils;
import com.pridelor.libbase.utils.DelayUtils;
import com.pridelor.libbase.utils.OaidHelper;
import com.pridelor.libbase.utils.SystemPropUtils;
import com.pridelor.libbase.utils.TaskExecutor;
import com.pridelor.libbase.utils.ThreadUtils;
import com.pridelor.libbase.utils.WaitUtils;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import qcom.common.QApiResult;
import qcom.zhouyou.http.a_2;
import qcom.zhouyou.http.model.HttpHeaders;
import qcom.zhouyou.http.model.HttpParams;

/**
 * Implements ViewModelStoreOwner so that createViewModelProvider can use the application itself as
 * the store owner. Subclasses change startup by overriding the boolean hooks and the empty
 * lifecycle methods.
 */
public abstract class LibBaseApplication extends Application implements ViewModelStoreOwner, IAntiDebugCallback {

    /**
     * Tag used by most log calls in this class.
     */
    private static final String TAG = "e";

    /**
     * Set at the very start of onCreate. reportStartupStats subtracts it from
     * PrivacyDialog.agreeTime, and a value of 0 on either side skips that duration event.
     */
    public static long appStartTime;

    private LibBaseComponent libBase;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppViewModel appViewModel;

    private ViewModelStore viewModelStore;

    private ViewModelProvider.Factory viewModelFactory;

    /**
     * Static reference set in onCreate and returned by getInstance, so it is null until onCreate
     * runs. The GET URL interceptor and StatisticsManager.init read it.
     */
    private static Application instance;

    /**
     * Guard against starting a second migration request. migrateUser sets it before sending, and
     * it is cleared only in that request's error callback, so after a successful migration later
     * calls in this process return early.
     */
    private volatile boolean userMigrating = false;
    private PrivacyCallbackCenter.StartupCallback startupCallback;
    @Override
    public void onCreate() {

        // Taken before super.onCreate so the privacy-agreement duration counts from the earliest
        // point of app creation.
        appStartTime = System.currentTimeMillis();

        super.onCreate();
        QLog.init(this);

        // Registered before the consent request further down, so agreement given through the
        // privacy flow reaches onPrivacyAgreed.
        registerStartupCallback();

        QLog.log(this.getClass().getSimpleName(),"onCreate()");
        this.instance = this;
        AppSettings.getInstance().init(this);
        libBase = new LibBaseComponent();
        // Must be created before the next line: ViewModelProvider asks this owner for its
        // ViewModelStore, and getViewModelStore returns this field.
        viewModelStore = new ViewModelStore();
        appViewModel = createViewModelProvider().get(AppViewModel.class);

        initLanguage();

        a_2.a(this);


        registerActivityCallbacks();

        CountSdk.getInstance().init(this);

        // At startup the SP cache flag simply mirrors whether the privacy policy was already
        // agreed to.
        AppCacheFlags.getInstance().setSpEnabled(AppSettings.getInstance().isPrivacyAgreed());

        // observeForever keeps this observer for the whole process, since it is never removed. The
        // raw Observer receives an Object that is cast to Boolean.
        getAppViewModel().spStatus.observeForever(new Observer() {
            @Override
            public void onChanged(Object o) {
                onSpStatusChanged((Boolean) o);
            }

            public void onSpStatusChanged(Boolean enable) {
                if (enable) {
                    // Cached log entries are replayed into QLog in insertion order
                    // (LinkedHashMap), and then the returned map is cleared.
                    LinkedHashMap<String, String> map = AppSettings.getInstance().getCachedLogs();
                    if (map != null && map.size() > 0) {
                        //上报sp缓存的内容
                        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> item = iterator.next();
                            QLog.log(item.getKey(), item.getValue());
                        }
                        map.clear();
                        // Only reached when cached entries existed, so the crash report marks a
                        // launch where the cache held logs.
                        CrashReporter.report(new OpenSpCacheException("开启sp缓存"));
                    }

                    // Runs on every true value of spStatus, whether or not any logs were cached.
                    reportStartupStats();

                    if (CacheFlags.getInstance().needReportStatistics()) {
                        // The flag is cleared before StatisticsManager.init, so one set of the
                        // flag leads to one init.
                        CacheFlags.getInstance().setNeedReportStatistics(false);
                        StatisticsManager.init(instance);
                    }

                }
            }
        });

        // Without agreement, startup stops here until PrivacyCallbackCenter fires the callback
        // registered above.
        if (!AppSettings.getInstance().isPrivacyAgreed()) {
            //未同意隐私协议
            PrivacyCallbackCenter.getInstance().requestPrivacy();
        } else {
            onPrivacyAgreed();
        }
    }

    private void registerStartupCallback() {
        startupCallback = this::onPrivacyAgreed;
        PrivacyCallbackCenter.getInstance().addCallback(startupCallback);
    }

    /**
     * Removing the callback first means that, when this runs directly from onCreate or from the
     * callback, a later consent event does not run the whole init a second time.
     */
    private void onPrivacyAgreed() {
        if (startupCallback != null) {
            PrivacyCallbackCenter.getInstance().removeCallback(startupCallback);
        }
        onPrivacyInit();

        if (shouldCheckAppUpdate()) {
            AppUpdateChecker.check(LibBaseApplication.this, LibBaseApplication::logHasNewVersion);
        }

        // DelayUtils.start and the later DelayUtils.stop wrap BuglyUtils.init and the initExtra
        // hook.
        DelayUtils.start(3000L);
        QLog.log("privacyUpdateListener initBuglySdk");

        if (shouldInitBugly()) {
            BuglyUtils.init(LibBaseApplication.this);
        }
        initExtra();

        DelayUtils.stop();
        WaitUtils.waitFor(5000L);
        QLog.log("privacyUpdateListener initProvider");

        //初始化QCommonSdk
        qcom.common.c_2.a().a(instance, String.valueOf(DeviceInfoCache.APP_ID), ChannelUtils.getChannel(instance));
        // The first call passes APP_ID as a string and the channel from ChannelUtils. The second
        // passes the isTestEnv flag.
        qcom.common.c_2.a().a(isTestEnv());
        QLog.log("privacyUpdateListener QCommonSdk.getInstance().init");

        //初始化设备信息
        DeviceInfoCache.getInstance().init();
        QLog.log("privacyUpdateListener PrivacyDeviceInfoCache.getInstance().init()");

        initHttp();
        QLog.log("privacyUpdateListener initHttp()");

        DataCache.getInstance().init(LibBaseApplication.this);
        QLog.log("privacyUpdateListener ThirdMarketSearchCache()");

        PrivacyPolicyTracker.getInstance().checkReadPrivacyPolicy();
        QLog.log("privacyUpdateListener checkReadPrivacyPolicy()");

        //广告
        loadAdReview();//加载广告评审数据配置
        QLog.log("privacyUpdateListener checkAdvp()");

        // shouldDelayOaid only chooses between running loadOaid on TaskExecutor and running it
        // inline. Both paths post initCommonSdk to the UI thread from the OAID callback.
        if (shouldDelayOaid()) {
            TaskExecutor.getInstance().execute(LibBaseApplication.this::loadOaid);
        } else {
            loadOaid();
        }
    }


    private static void logHasNewVersion(boolean hasNewVersion) {
        QLog.log(TAG,"hasNewVersion : "+hasNewVersion);
    }

    /**
     * 加载OAID，拿到结果或出错后再初始化公共SDK
     */
    private void loadOaid() {
        // Success and error each lead to initCommonSdk on the UI thread, so the common SDK setup
        // waits for the OAID outcome. On success the oaId header is set first.
        QLog.log(TAG,"loadOaid");
        OaidHelper.load(this, new OaidHelper.OaidCallback() {
            @Override
            public void onOaidGot(String oaid) {
                ThreadUtils.runOnUiThread(() -> applyOaid(oaid));
            }

            private void applyOaid(String oaid) {
                //设置请求头
                HttpHeaders httpHeaders = new HttpHeaders();
                httpHeaders.put("oaId", oaid);
                a_2.a().a(httpHeaders);
                initCommonSdk();
            }

            @Override
            public void onOaidError(Throwable e) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initCommonSdk();
                    }
                });
            }
        });
    }

    private void loadAdReview() {
        // Ad review data loads only when the app id is 100 and both the ad and ad-review flags
        // from DeviceInfoCache are true.
        if (DeviceInfoCache.getInstance().getAppId() == 100
                && DeviceInfoCache.getInstance().isAdEnabled()
                && DeviceInfoCache.getInstance().isAdReviewEnabled()) {
            AdManager.getInstance().setAdReview(AdReviewManager.getInstance().load(AdReviewConfig.create()));
        }
    }

    /**
     * 启动后上报一些信息
     */
    protected void reportStartupStats() {

        // These three calls sit outside the try. Inside the try, an exception from any check is
        // swallowed and skips every check after it.
        PrivacyPolicyTracker.getInstance().report();
        DeviceInfoCache.getInstance().refresh();

        reportDisplays(this);

        try {
            if (appStartTime != 0 && PrivacyDialog.agreeTime != 0) {
                // For example, appStartTime 1000 and agreeTime 4500 give dur "3500", sent as a
                // string with ct_p_fs1, followed by ct_pv_ag.
                long dur = PrivacyDialog.agreeTime - appStartTime;
                QLog.log(TAG,"AppCreateToPrivacyDur : "+dur);
                HashMap<String, Object> map = new HashMap<>();
                map.put("dur", String.valueOf(dur));
                DataReporter.onEvent(this, "ct_p_fs1", map);
                DataReporter.onEvent(this, "ct_pv_ag");
            }

            //是否打开显示手指触摸位置
            if (isShowTouchesEnabled(this)) {
                DataReporter.onEvent(this, "pa_tt");
            }

            //vivo录屏检测
            if (isVivoScreenRecordEnabled(this)) {
                DataReporter.onEvent(this, "pa_vsr");
            }

            if (isDevelopmentSettingsEnabled(this)) {
                DataReporter.onEvent(this, "pa_dev");
            }

            // A null Build.BRAND becomes "" so the contains checks cannot throw. The brand is
            // lowercased before matching two substrings.
            String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
            if (brand.contains("vivo") || brand.contains("iqoo")) {
                // logStatus is only logged. The refresh-rate mode defaults to -1 when the setting
                // is absent, and that -1 is sent as the "fps" value.
                String logStatus = SystemPropUtils.get("persist.sys.vivolog.state", "");
                QLog.log(TAG,"logStatus : "+logStatus);
                int screenRefresh = Settings.Global.getInt(getContentResolver(), "vivo_screen_refresh_rate_mode", -1);
                QLog.log(TAG,"screenRefresh : "+screenRefresh);
                HashMap<String, Object> map = new HashMap<>();
                map.put("fps", screenRefresh + "");
                DataReporter.onEvent(this, "pa_v_fps", map);
            }


            //上报检测新版本结果
            if (AppUpdateChecker.hasNewVersion) {
                DataReporter.onEvent(this, "ct_e_ckver");
            }

        } catch (Throwable e) {
        }
    }

    /**
     * 判断开发人员选项是否打开
     */
    public static boolean isDevelopmentSettingsEnabled(Context context) {
        // An absent setting reads as 0, and any positive value counts as enabled. The method is
        // static, so it works without the application instance.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
    }

    /**
     * 是否打开显示手指触摸位置
     */
    boolean isShowTouchesEnabled(Context context) {
        try {
            // Only the exact value 1 counts as on. Any exception is logged and yields false.
            int isOpen = Settings.System.getInt(context.getContentResolver(), "show_touches", 0);
            QLog.log(TAG,"isShowTouchesEnabled : " + isOpen);
            return isOpen == 1;
        } catch (Throwable e) {
            QLog.log(TAG,"isShowTouchesEnabled error : " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    private boolean isVivoScreenRecordEnabled(Context context) {
        try {
            // Unlike show_touches, any positive value counts as on here.
            int isOpen = Settings.System.getInt(context.getContentResolver(), "vivo_screen_record_switch_setting", 0);
            QLog.log(TAG,"isVivoScreenRecord : " + isOpen);
            return isOpen > 0;
        } catch (Throwable e) {
            QLog.log(TAG,"isVivoScreenRecord error : " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Every display is logged, and its name goes into a comma-separated list. For example, two
     * displays named "Built-in Screen" and "Overlay #1" send names "Built-in Screen, Overlay #1"
     * with pa_dsp. A single display is only logged.
     */
    public void reportDisplays(Context context) {
        try {
            // 获取Display Manager
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager == null) {
                QLog.d("DisplayCheck", "DisplayManager is null");
                return;
            }

            // 获取所有显示设备
            Display[] displays = displayManager.getDisplays();

            StringBuilder namesBuilder = new StringBuilder();

            // 遍历并输出每个Display的信息
            for (Display display : displays) {
                String displayInfo = "Display ID: " + display.getDisplayId() + "\n" +
                        "Name: " + display.getName() + "\n" +
                        "Flags: " + display.getFlags() + "\n" +
                        "Width: " + display.getWidth() + ", Height: " + display.getHeight() + "\n" +
                        "--------------------------";
                QLog.log("DisplayCheck", displayInfo);

                if (namesBuilder.length() > 0) namesBuilder.append(", ");
                namesBuilder.append(display.getName());
            }

            // 存在多个显示设备时上报
            if (displays.length > 1) {
                HashMap map = new HashMap();
                map.put("names", namesBuilder.toString());
                DataReporter.onEvent(context, "pa_dsp",map);
            }

        } catch (Exception e) {
            // 异常处理
            QLog.e("DisplayCheck", "检测Display异常 : " + e.getMessage());
        }
    }
    /**
     * @return app是否在前台
     */
    public boolean isForeground() {
        return qcom.common.a.a_2.a().f();
    }

    /**
     * 子类覆写实现是否检测新版本
     */
    public boolean shouldCheckAppUpdate() {
        // Defaults to true. onPrivacyAgreed starts AppUpdateChecker only when this returns true.
        return true;
    }

    /**
     * Consulted twice: in attachBaseContext before preInit, and in onPrivacyAgreed before
     * BuglyUtils.init.
     */
    public boolean shouldInitBugly() {
        return true;
    }

    /**
     * 同意隐私协议后的初始化，子类覆写
     */
    protected void onPrivacyInit() {
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        QLog.log(this.getClass().getSimpleName(),"onTerminate()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        QLog.log(this.getClass().getSimpleName(),"onTerminate()");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate. preInit failures are printed so that the base
        // context is still attached.
        try {
            if (shouldInitBugly()) {
                BuglyUtils.preInit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The platform receives the context returned by com.hjq.b.e_2.a rather than base itself.
        super.attachBaseContext(com.hjq.b.e_2.a(base));
        // Runs after the base context is attached and before onCreate.
        disableFinalizerWatchdog();
        QLog.log(TAG,"attachBaseContext");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        QLog.log(TAG,"onTrimMemory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QLog.log(TAG,"onConfigurationChanged()");
        // 语言同步
        if (!com.hjq.b.e_2.c()) {
            com.hjq.b.e_2.a(this, com.hjq.b.e_2.a());
        }
    }

    public LibBaseComponent getLibBase() {
        return libBase;
    }

    @Override
    public void beInjectedDebug() {
        Log.d(TAG,"beInjectedDebug");
    }

    /**
     * 初始化多语言框架
     */
    private void initLanguage() {
        // 注册语言切换监听器
        com.hjq.b.e_2.a(this);
        // Both listener methods log the change and forward it to the overridable
        // onAppLanguageChanged and onSystemLanguageChanged hooks.
        com.hjq.b.e_2.a(new com.hjq.b.f_2() {

            @Override
            public void a(Locale oldLocale, Locale newLocale) {
                // 可以通过 Log 来观察是否被调用了
                Log.d("MultiLanguages", "监听到应用切换了语种，旧语种：" + oldLocale + "，新语种：" + newLocale);
                onAppLanguageChanged(oldLocale,newLocale);
            }

            @Override
            public void b(Locale oldLocale, Locale newLocale) {
                // 可以通过 Log 来观察是否被调用了
                Log.d("MultiLanguages", "监听到系统切换了语种，旧语种：" + oldLocale + "，新语种：" + newLocale + "，是否跟随系统：" + com.hjq.b.e_2.c());
                onSystemLanguageChanged(oldLocale,newLocale);
            }
        });

        // 跟随系统语言时设置默认应用语言
        if (com.hjq.b.e_2.c()) {
            Locale locale = com.hjq.b.e_2.b(); // 当前语系
            String language = locale.getLanguage(); // 获取某个语系的标识
            // Locale.CHINA and Locale.TAIWAN both have language "zh", so any Chinese variant
            // passes. For example, "fr" makes notChOrEn true and the app locale is set to
            // Locale.ENGLISH, while "zh" or "en" are left as they are.
            boolean notChOrEn = !Locale.CHINA.getLanguage().equals(language)
                    && !Locale.TAIWAN.getLanguage().equals(language)
                    && !Locale.ENGLISH.getLanguage().equals(language);
            if (notChOrEn) {//如果当前的所用语言不是中文（国内和港澳台）|英文，那就统一默认为英文显示
                com.hjq.b.e_2.a(this, Locale.ENGLISH);
            }
        }
    }


    public void onAppLanguageChanged(Locale oldLocale, Locale newLocale) {}

    public void onSystemLanguageChanged(Locale oldLocale, Locale newLocale) {
    }

    public void setAppLanguage(String language) {
        HttpParams httpParams = new HttpParams();
        httpParams.put("appLanguage", language);
    }

    /**
     * 子类可以覆写
     */
    public String getBaseUrl() {
        // initHttp reads this as the base URL for every request.
        return AppConfig.BASE_URL;
    }

    /**
     * 是否需要请求加密
     */
    public boolean isEncryptEnabled() {
        //线上加密请求内容
        return !isTestEnv();
    }

    /**
     * 初始化网络请求配置
     */
    private void initHttp() {
        a_2.a().a("EasyHttp", isTestEnv());
        // AppLanguageInterceptor adds the appLanguage parameter to requests.
        a_2.a().b(getBaseUrl()).a(new LibBaseApplication.AppLanguageInterceptor());//添加参数appLanguage

        //设置请求头
        HttpHeaders httpHeaders = new HttpHeaders();
        // Slashes are stripped from the developer_path resource, so "/abc/" becomes "abc".
        httpHeaders.put("company", getString(R.string.developer_path).replace("/", ""));
        httpHeaders.put("networkStatus" ,DeviceInfoCache.getInstance().getNetworkStatus());
        httpHeaders.put("mac" ,DeviceInfoCache.getInstance().getMac());
        httpHeaders.put("imei" ,DeviceInfoCache.getInstance().getImei());
        // userId is null when no user is logged in. migrateUser can later replace this header.
        httpHeaders.put("userId" , UserInfoManager.getInstance().isLogin()? UserInfoManager.getInstance().getUserId():null);
        if (isEncryptEnabled()) {
            //请求参数内容加密
            httpHeaders.put("isEncrypt", "1");
            a_2.a()
                    //线上加密请求内容
                    .a((Interceptor) chain -> LibBaseApplication.encryptIntercept(chain));
        } else {
            httpHeaders.put("isEncrypt", "0");
        }
        //请求网络拦截
        a_2.a().b(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                if ("GET".equals(request.method())) {
                    String url = URLDecoder.decode(request.url().toString(), "utf-8");

                    // After URL decoding, more than two parts means at least two '?' characters.
                    // For example, "h/p?a=1?b=2" splits into three parts and is reported as
                    // pa_caurl. Failures while reporting are swallowed, and the request proceeds
                    // unchanged either way.
                    boolean hasTwoQuery = url.split("\\?").length > 2;
                    if (hasTwoQuery) {
                        try {
                            //上报请求接口Url
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("url", url);
                            DataReporter.onEvent(LibBaseApplication.getInstance(), "pa_caurl", map);
                        } catch (Throwable e) {
                        }
                    }
                }
                return chain.proceed(request);
            }
        });

        a_2.a().a(httpHeaders);//设置全局请求头

        //全局的错误回调
        a_2.a().a((a_2.b_2) error -> handleLoginError(error));

    }

    /**
     * Static so it can be used from a lambda. A request whose isEncrypt header is "0" passes
     * through untouched, with no request encryption and no response decryption.
     */
    private static Response encryptIntercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        AesUtils aesUtils = new AesUtils();

        //判断是否需要加密
        if ("0".equals(request.header("isEncrypt"))) {
            //如果不加密直接请求
            return chain.proceed(request);
        }

        // EncryptDoneTag marks a request this interceptor already rewrote. If the same request
        // reaches it again, it is not encrypted twice.
        boolean isEncryptDone = request.tag(EncryptDoneTag.class) != null;
        if (!isEncryptDone) {
            if ("GET".equals(request.method())) {
                String url = URLDecoder.decode(request.url().toString(), "utf-8");
                String[] splitQuery = url.split("\\?");
                boolean hasQuery = splitQuery.length > 1;
                if (hasQuery) {

                    //这里的参数可能有 baseUrl?params1 或者 baseUrl?k1=v1
                    String params = splitQuery[splitQuery.length - 1];
                    url = splitQuery[0] + "?" + aesUtils.encrypt(params);

                    //把加密后的url更新到request
                    request = request.newBuilder().tag(EncryptDoneTag.class, new EncryptDoneTag())
                            .url(url)
                            .build();
                }
            } else if ("POST".equals(request.method())) {
                //加密post请求
                RequestBody body = request.body();
                // A POST body is encrypted only when its media subtype is exactly "json" and its
                // UTF-8 text is non-empty. Other bodies are sent as they are, and the new body
                // keeps the original content type.
                if (body == null || body.contentType() == null) {
                } else {
                    MediaType contentType = body.contentType();
                    if (contentType != null && "json".equals(contentType.subtype())) {
                        Buffer buffer = new Buffer();
                        body.writeTo(buffer);
                        String contentStr = buffer.readUtf8();
                        if (!TextUtils.isEmpty(contentStr)) {
                            contentStr = aesUtils.encrypt(contentStr);
                            RequestBody newBody = RequestBody.create(body.contentType(), contentStr);
                            request = request.newBuilder().tag(EncryptDoneTag.class, new EncryptDoneTag())
                                    .post(newBody)
                                    .build();
                        }
                    }
                }
            }
        } else {
            QLog.log("NetworkInterceptor", "请求已经加密过，本次跳过请求加密");
        }

        // Every response reaching this point is decrypted, whether or not its request was
        // rewritten above. string() consumes the body, so a new ResponseBody must be built in both
        // branches.
        Response response = chain.proceed(request);
        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return response;
        }
        String responseContentStr = responseBody.string();

        ResponseBody newResponseBody;
        try {
            //解码
            responseContentStr = aesUtils.decrypt(responseContentStr);
            //设置新的body
            newResponseBody = ResponseBody.create(MediaType.parse("text/plain"), responseContentStr);
        } catch (Exception ex) {
            // When decryption throws, the raw text is passed on. In both branches the content type
            // becomes text/plain.
            QLog.log("解密失败 : " + responseContentStr);
            //设置新的body
            newResponseBody = ResponseBody.create(MediaType.parse("text/plain"), responseContentStr);
        }

        return response.newBuilder()
                .body(newResponseBody)
                .build();
    }

    /**
     * 处理网络请求的全局error
     */
    private void handleLoginError(qcom.zhouyou.http.e.a_2 error) {
        if (error != null) {
            // Code 618 starts migrateUser. Code 617 and any other code are only logged or ignored.
            if (error.getCode() == 618) {
                //老用户升级没走登录
                QLog.log(TAG,"老用户升级没走登录 : " + error.getMessage());
                //把老用户qq或者微信登录升级接口
                migrateUser();
            } else if (error.getCode() == 617) {
                QLog.log(TAG,"用户退出登录");
            }
        }
    }

    /**
     * 判断是否支持用户体系自动升级，默认支持
     */
    public boolean isUserMigrationEnabled() {
        return true;
    }

    /**
     * 老用户升级接口，只支持(QQ和微信)
     */
    public void migrateUser() {
        // Preconditions, in order: the migration hook allows it, the SP cache is enabled, a user
        // is logged in, and no migration is already running.
        if (!isUserMigrationEnabled()) {
            QLog.log(TAG,"userMagration = false");
            return;
        }
        //开启sp
        if (!AppCacheFlags.getInstance().isSpEnabled()) {
            return;
        }

        //判断是否登录
        if (!UserInfoManager.getInstance().isLogin()) {
            QLog.log(TAG,"用户未登录");
            return;
        }

        //防止重复处理
        if (userMigrating) {
            QLog.log(TAG,"userMigration already in progress, skip");
            return;
        }
        userMigrating = true;

        QLog.log(TAG,"userMagration");
        String loginPlatform = "";
        // The stored login type is matched against the two login-type resource strings. Any other
        // type leaves the platform as "".
        if (getResources().getString(com.pridelor.libbase.login.R.string.login_type_qq).equals(UserInfoManager.getInstance().getLoginType())) {
            loginPlatform = "qq";
        } else if (getResources().getString(com.pridelor.libbase.login.R.string.login_type_wx).equals(UserInfoManager.getInstance().getLoginType())) {
            loginPlatform = "wx";
        }

        String savedUnionId = UserInfoManager.getInstance().getUnionId();
        // A null union id becomes "" before LoginParams is built.
        String unionId = savedUnionId==null?"":savedUnionId;
        //老用户切换新用户系统，自动登录新用户体系
        LoginParams loginParams = LoginParams.open(UserInfoManager.getInstance().getUserId(), unionId, UserInfoManager.getInstance().getNickname(), UserInfoManager.getInstance().getAvatar(), loginPlatform);
        QLog.log(TAG,"userMagration : "+loginParams.toString());

        qcom.zhouyou.http.i.g_2 request = a_2.d("/api/v1/user/login");

        JSONObject requestJson = new JSONObject();
        try {
            String identifier = loginParams.getOpenId();
            requestJson.put("openId", identifier);

            // identifier is the union id when non-empty and otherwise the open id.
            requestJson.put("identifier",!TextUtils.isEmpty(loginParams.getUnionId())?loginParams.getUnionId():identifier);
            requestJson.put("nickname", loginParams.getNickname());
            requestJson.put("avatar", loginParams.getAvatarUrl());
            requestJson.put("platform", loginParams.getThirdPlatform());
            //老用户升级的都是走第三方平台登录的
            requestJson.put("identityType", "third_party");

        } catch (JSONException e) {
            // On a JSONException the fields already put remain, and the request is still sent with
            // them.
            QLog.log(TAG,"loginParams to json error");
            e.printStackTrace();
        }

        request.b(requestJson.toString()).a(new qcom.zhouyou.http.c.b_2<QApiResult<LoginEntity>, LoginEntity>(
                new qcom.zhouyou.http.c.g_2<LoginEntity>() {
                    @Override
                    public void a(qcom.zhouyou.http.e.a_2 e) {
                        // Clearing the flag on error allows a later 618 error to retry the
                        // migration.
                        QLog.log(TAG,"userMagration error : "+e.getMessage());
                        userMigrating = false;
                    }

                    @Override
                    public void a(LoginEntity loginEntity) {
                        QLog.log(TAG,"userMagration onSuccess : "+loginEntity.toString());
                        // Read before setUserId below overwrites it, so the old id can be compared
                        // with the new one.
                        String oldUserId = UserInfoManager.getInstance().getUserId();

                        String newUserId = loginEntity.getUid();
                        // The userId header is replaced only when both ids are non-empty and
                        // differ; otherwise the one set in initHttp stays.
                        if (!TextUtils.isEmpty(newUserId) && !TextUtils.isEmpty(oldUserId) && !oldUserId.equals(newUserId)) {
                            QLog.log(TAG,"用户系统升级 id不一致 : "+oldUserId);
                            // 重新设置请求头
                            try {
                                HttpHeaders httpHeaders = new HttpHeaders();
                                httpHeaders.put("userId" ,newUserId);
                                a_2.a().a(httpHeaders);
                            } catch (Throwable e) {
                                QLog.log(TAG,"重新设置请求头userid error : "+e.getMessage());
                            }
                        }

                        // The membership flag is written to both UserInfoManager and
                        // VipInfoManager.
                        UserInfoManager.getInstance().setLogin(true);
                        UserInfoManager.getInstance().setAvatar(loginEntity.getAvatar());
                        UserInfoManager.getInstance().setNickname(loginEntity.getNickName());
                        UserInfoManager.getInstance().setUserId(loginEntity.getUid());

                        UserInfoManager.getInstance().setThirdPartyNickname(loginEntity.getThirdPartyNickname());
                        UserInfoManager.getInstance().setThirdPartyAvatar(loginEntity.getThirdPartyAvatar());
                        UserInfoManager.getInstance().setThirdPartyType(loginEntity.getThirdPartyType());
                        UserInfoManager.getInstance().setMember(loginEntity.isMember());
                        VipInfoManager.getInstance().setMember(loginEntity.isMember());

                        //刷新vip信息
                        VipInfoManager.getInstance().refreshVipInfo(new qcom.zhouyou.http.c.g_2<VipInfoEntity>() {
                            @Override
                            public void a(qcom.zhouyou.http.e.a_2 e) {
                                QLog.log(TAG,"userMagration refreshVipInfo onError ");
                                // The migrated flag is set whether the VIP refresh fails or
                                // succeeds.
                                AppCacheFlags.getInstance().setUserMigrated(true);

                            }

                            @Override
                            public void a(VipInfoEntity vipInfoEntity) {
                                QLog.log(TAG,"userMagration refreshVipInfo onSuccess ");

                                AppCacheFlags.getInstance().setUserMigrated(true);
                            }
                        });

                        // 保存识别类型
                        try {
                            // Reads back the identityType put in the request JSON, which is
                            // "third_party" unless building the JSON failed.
                            UserInfoManager.getInstance().setIdentityType(requestJson.getString("identityType"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }) {});
    }

    private static class AppLanguageInterceptor extends ParamInterceptor<LibBaseApplication.AppLanguageInterceptor> {
        @Override
        public TreeMap<String, String> putAppLanguage(TreeMap<String, String> paramTreeMap) {
            // The value is the language code of one of two locales from com.hjq.b.e_2, chosen by
            // com.hjq.b.e_2.c(). It is written into the parameter map for each request.
            paramTreeMap.put("appLanguage", !com.hjq.b.e_2.c() ? com.hjq.b.e_2.a().getLanguage() : com.hjq.b.e_2.b().getLanguage());
            return paramTreeMap;
        }
    }

    /**
     * 直接调用父类的getSystemService
     */
    protected Object getSystemServiceSuper(String name){
        // Always calls the platform implementation, so an override of getSystemServiceInternal can
        // reach the real service without recursing through getSystemService.
        return super.getSystemService(name);
    }

    @Override
    public Object getSystemService(String name){
        // All lookups go through the overridable getSystemServiceInternal hook.
        return getSystemServiceInternal(name);
    }
    protected Object getSystemServiceInternal(String name){
        return super.getSystemService(name);
    }

    public String getChannelName() {
        return ChannelUtils.getChannel(this);
    }

    /**
     * 是否是测试环境
     */
    public boolean isTestEnv() {
        // Defaults to false. This flag feeds the HTTP setup, the encryption choice, the common SDK
        // setup and whether the anti-debug callback is set.
        return false;
    }

    /**
     * 应用进入前台
     */
    protected void onForeground() {
    }

    /**
     * 应用进入后台
     */
    protected void onBackground() {
    }

    //初始化公共SDK，需要能做网络请求
    protected void initCommonSdk() {

        // Reached only from the OAID callbacks on the UI thread, after initHttp has configured
        // networking.
        QLog.log(TAG,"initCommonSdk");

        //用户体系自动升级老用户
        if (AppCacheFlags.getInstance().isSpEnabled()) {
            //开启了sp，需要升级老用户
            migrateUser();
        }


        //非测试环境才设置反调试回调
        if (!isTestEnv()) {
            // Outside the test environment this application receives the beInjectedDebug callback.
            AntiDebug.setAntiDebugCallback(this);
        }
        //监听前后台切换
        qcom.common.a.a_2.a().a(new qcom.common.a.a_2.b_2() {
            @Override
            public void a(boolean foreground) {
                if (foreground) {
                    Log.i(TAG, "onForeground");
                    onForeground();
                } else {
                    Log.i(TAG, "onBackground");
                    onBackground();
                }
            }
        });
        PrivacyManager.getInstance().init(LibBaseApplication.this);
    }

    public static Application getInstance() {
        return instance;
    }
    /**
     * 初始化onP的额外操作
     */
    protected void initExtra() {
    }

    protected void onInitialized() {
    }

    public AppViewModel getAppViewModel() {
        return appViewModel;
    }

    /**
     * Defaults to false, so loadOaid runs inline in onPrivacyAgreed.
     */
    public boolean shouldDelayOaid() {
        return false;
    }

    protected ViewModelProvider createViewModelProvider() {
        // The application context is this application, which acts as the ViewModelStoreOwner. The
        // factory is created once and reused.
        return new ViewModelProvider((LibBaseApplication) getApplicationContext(), createViewModelFactory(this));
    }

    private ViewModelProvider.Factory createViewModelFactory(Application application) {
        if (viewModelFactory == null) {
            viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(application);
        }
        return viewModelFactory;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        // Returns the store created in onCreate. It is null before onCreate runs.
        return viewModelStore;
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                qcom.common.a.a_2.a().a(activity, qcom.common.a.b_2.CREATED);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                qcom.common.a.a_2.a().a(activity, qcom.common.a.b_2.STARTED);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                qcom.common.a.a_2.a().a(activity, qcom.common.a.b_2.RESUMED);
                // Every lifecycle event is forwarded above, but page and resume events are sent
                // only once the privacy policy is agreed to. Page start and end are sent here only
                // for activities that are not an AppBaseActivity.
                if (AppSettings.getInstance().isPrivacyAgreed()) {
                    if (!(activity instanceof AppBaseActivity)) {
                        //自动上报页面启动事件
                        DataReporter.onPageStart(activity,activity.getClass().getSimpleName());
                    }

                    DataReporter.onResume(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Mirrors onActivityResumed: onPageEnd for activities that are not an
                // AppBaseActivity, and onPause for all activities, both only after privacy
                // agreement.
                qcom.common.a.a_2.a().a(activity, qcom.common.a.b_2.PAUSED);
                if (AppSettings.getInstance().isPrivacyAgreed()) {
                    if (!(activity instanceof AppBaseActivity)) {
                        //自动上报页面结束事件
                        DataReporter.onPageEnd(activity,activity.getClass().getSimpleName());
                    }

                    DataReporter.onPause(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Every callback except onActivitySaveInstanceState forwards the activity together
                // with a lifecycle constant.
                qcom.common.a.a_2.a().a(activity, qcom.common.a.b_2.STOPPED);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                qcom.common.a.a_2.a().a(activity, qcom.common.a.b_2.DESTROYED);
            }
        });
    }

    protected boolean isReportEnabled() {
        return false;
    }


    /**
     * 在部分OPPO机型（Android P以下）上停止FinalizerWatchdogDaemon
     */
    private void disableFinalizerWatchdog() {
        //机型判断
        String strModel = Build.MODEL;
        QLog.log(TAG,strModel);
        boolean isNeedDisableFinalizerWatchdog = false;
        // The watchdog is stopped only for models whose name contains one of three substrings, and
        // only below Android P.
        if (!TextUtils.isEmpty(strModel)
                && (strModel.contains("OPPO R9")
                || strModel.contains("OPPO A57")
                || strModel.contains("OPPO A37"))) {
            isNeedDisableFinalizerWatchdog = true;
        }

        if (isNeedDisableFinalizerWatchdog) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //高版本不做处理
                QLog.d(TAG,"stopWatchDog, do not support after Android P, just return");
                return;
            }

            try {
                // Reflection first sets the daemon's thread field to null. If that fails, it
                // invokes the superclass stop method instead. Every failure is printed and never
                // rethrown, so startup continues.
                Class<?> daemonClass = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Field instanceField = daemonClass.getDeclaredField("INSTANCE");
                instanceField.setAccessible(true);
                Object watchdog = instanceField.get(null);
                try {
                    Field threadField = daemonClass.getSuperclass().getDeclaredField("thread");
                    threadField.setAccessible(true);
                    threadField.set(watchdog, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                    try {
                        Method stopMethod = daemonClass.getSuperclass().getDeclaredMethod("stop");
                        stopMethod.setAccessible(true);
                        stopMethod.invoke(watchdog);
                    } catch (Throwable e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}

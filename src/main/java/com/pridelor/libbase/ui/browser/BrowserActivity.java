/*
 * Shows a web page in an AgentWeb view inside this activity, with a toolbar coloured from an
 * optional ToolbarStyle extra. onCreate first resolves the url field from the intent, then builds
 * the WebView, since setupAgentWeb and getLoadUrl both read that field. For pages on the host of
 * AppConfig.BASE_URL it can expose a JavaScript bridge named androidInstance and, after each page
 * load, writes app and device details into the page's localStorage. Time since onCreate and total
 * scroll distance are kept in fields and reported to PrivacyPolicyTracker on back press.
 */
package com.pridelor.libbase.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.b.e_2;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebCustomUIController;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.pridelor.libbase.AppBaseActivity;
import com.pridelor.libbase.AppConfig;
import com.pridelor.libbase.AppSettings;
import com.pridelor.libbase.LibBaseApplication;
import com.pridelor.libbase.R;
import com.pridelor.libbase.advp.PrivacyPolicyTracker;
import com.pridelor.libbase.bean.ToolbarStyle;
import com.pridelor.libbase.error.BrowserUrlIsNullException;
import com.pridelor.libbase.login.UserInfoManager;
import com.pridelor.libbase.qlog.QLog;
import com.pridelor.libbase.qlog.crashreport.CrashReporter;
import com.pridelor.libbase.utils.AppUtils;
import com.pridelor.libbase.utils.DeviceId;
import com.pridelor.libbase.utils.StatusBarUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import qcom.common.util.LogUtil;
import qcom.common.util.MarketUtils;

public class BrowserActivity extends AppBaseActivity {
    /**
     * Set in onCreate; onBackPressed subtracts it from the current time to get the stay in
     * milliseconds.
     */
    private long startTime; // Track page entry time
    /**
     * Adds absolute steps, so scrolling down and back up both count; see the listener in
     * setupAgentWeb.
     */
    private int totalScrollY = 0; // Track total scroll distance
    private int lastScrollY = 0; // Track last scroll position
    private final static String TAG = "";
    protected AgentWeb agentWeb;
    /**
     * Starts empty so onCreate can tell whether the extra or the query parameter already set it
     * before falling back to the data URI itself.
     */
    private String url = "";

    public static final String URL_KEY = "url";
    public static final String TITLE_KEY = "title";

    public static final String TERMS_URL = AppConfig.TERMS_URL;
    public static final String PRIVACY_URL = AppConfig.PRIVACY_URL;
    /**
     * Compared by exact string with the data URI in setTitleForUrl to pick a fixed toolbar title.
     */
    public static final String FEEDBACK_URL = AppConfig.BASE_URL + "/feedback/common";
    private LinearLayout container;
    public WebLayout webLayout;
    private ToolbarStyle toolbarStyle;

    public BrowserActivity() {
    }

    /**
     * Puts the address in the intent's data URI; FLAG_ACTIVITY_NEW_TASK lets a context that is not
     * an activity start it.
     */
    public static void startBrowser(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }


    /**
     * Builds the same intent as startBrowser, with the arguments in the other order.
     */
    public static void startBrowserReversed(String url, Context context) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Also passes the style under the toolbarStyle key, which onCreate reads back to colour the
     * toolbar.
     */
    public static void startBrowserWithStyle(String url, Context context, ToolbarStyle toolbarStyle) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        intent.putExtra("toolbarStyle", toolbarStyle);
        context.startActivity(intent);
    }

    /**
     * Opens the link held in a string resource with an implicit intent; returns false when
     * starting it throws, for instance when no installed app handles the link, and true otherwise.
     */
    private boolean joinQQGroup() {
        boolean isStartJoin = false;
        Intent intent = new Intent();
        intent.setData(Uri.parse(getResources().getString(R.string.join_qq_link)));
        try {
            startActivity(intent);
            isStartJoin = true;
        } catch (Exception e) {
        }
        return isStartJoin;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // Record page enter time
        startTime = System.currentTimeMillis();


        ImmersionBar.with(this).init();
        enableImmersiveBar();
        initToolbarWithMenu();
        // The black back icon is the default; the light-style branch below swaps in the white one.
        setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_back_black, null));

        // Any exception while resolving the address or building the web view lands in the outer
        // catch, which logs it and reports a BrowserUrlIsNullException carrying the current url.
        try {
            // The call order sets precedence: parseIntent takes the url extra, handleIntentData
            // then replaces it with the data URI's url query parameter, and the data URI itself is
            // used only when both left url empty.
            parseIntent();
            handleIntentData(getIntent());
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    String dataUrl = Objects.requireNonNull(intent.getData()).toString();
                    if (!TextUtils.isEmpty(dataUrl) && TextUtils.isEmpty(url)) {
                        if (!dataUrl.contains("http") && !dataUrl.contains("https")) {
                            dataUrl = "https://" + dataUrl;
                        }
                        // new URL throws for text it cannot parse, and the catch then leaves url
                        // empty.
                        url = new URL(dataUrl).toString();
                    }

                } catch (Exception e) {
                    //ignore
                }
            }


            if (url != null) {
                toolbarStyle = (ToolbarStyle) intent.getSerializableExtra("toolbarStyle");
            }

            // Must be found before setupAgentWeb, which attaches the web view to this container.
            container = this.findViewById(R.id.container);


            long initStartTime = System.currentTimeMillis();
            // Kept in a field so injectLocalStorage can reach the same WebView after each page
            // load.
            this.webLayout = new WebLayout(this);
            this.setupAgentWeb(this.webLayout);
            QLog.i("Info", "init used time:" + (System.currentTimeMillis() - initStartTime));

            // A style from the intent colours the toolbar, title and divider from its resource
            // ids; without one, the toolbar is white with a dark title.
            if (toolbarStyle != null) {
                // Apply the requested toolbar style
                this.setToolbarColor(getResources().getColor(toolbarStyle.getBackgroundColorResId()));
                this.setToolbarTitleColor(getResources().getColor(toolbarStyle.getTitleTextColorResId()));
                this.setDividerColor(getResources().getColor(toolbarStyle.getBottomLineColor()));
                // Dark styles keep the immersive bar and the black back icon; other styles disable
                // it and use the white back icon.
                if (toolbarStyle.isDark()) {
                    enableImmersiveBar();
                } else {
                    disableImmersiveBar();
                    setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_back_white, null));
                }
            } else {
                // Use default background and font colors
                this.setToolbarColor(getResources().getColor(R.color.white));
                this.setToolbarTitleColor(getResources().getColor(R.color.color_ff1a1a1a));
                applyDefaultUi(StatusBarUtils.getDecorView(this));
                applyDefaultStatusBar();
            }
        } catch (Exception e) {
            QLog.e(TAG, "error : " + e.getMessage());
            CrashReporter.report(new BrowserUrlIsNullException("intent.url = " + url));
        }
    }


    /**
     * Reads the url field, so it must run after onCreate has resolved it. The bridge is added only
     * when AppConfig.isDebug() is false and url is on the app's own host, and it is added before
     * AgentWeb starts the first load. The address actually loaded is getLoadUrl(), not url itself.
     */
    public void setupAgentWeb(WebLayout webLayout) {
        if (!AppConfig.isDebug() && isAppPage(url)) {
            webLayout.getWebView().addJavascriptInterface(new JsBridge(), "androidInstance");
        }
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .setWebChromeClient(this.webChromeClient)
                .setWebViewClient(this.webViewClient)
                .setAgentWebUIController(new AgentWebCustomUIController())
                .setMainFrameErrorView(R.layout.agentweb_error_page, View.NO_ID)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(webLayout)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(getLoadUrl());

        // The same WebView that AgentWeb shows, so its scroll events reflect what the user sees.
        WebView webView = webLayout.getWebView();
        if (webView != null) {
            webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Adds the change from the last reported position: scrolling from 0 to 300 and
                    // back to 100 gives 300 + 200 = 500.
                    int deltaY = scrollY - lastScrollY;
                    totalScrollY += Math.abs(deltaY);
                    lastScrollY = scrollY;
                    Log.d(TAG, "totalScrollY : " + totalScrollY);
                }
            });
        }

    }

    /** Whether a page is the app's own, on the host of AppConfig.BASE_URL: only those get the device's details. */
    private static boolean isAppPage(String pageUrl) {
        // Compares hosts only, so scheme, port and path do not matter; a null pageUrl returns
        // false.
        return pageUrl != null && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(AppConfig.BASE_URL).getHost());
    }

    /**
     * Sets url from the url extra when it is present and non-empty; a parse failure is printed and
     * leaves url unchanged.
     */
    private void parseIntent() throws IllegalArgumentException {
        LogUtil.d("parseIntent");
        Intent arguments = getIntent();
        if (arguments != null) {
            if (arguments.hasExtra(TITLE_KEY)) {
                arguments.getStringExtra(TITLE_KEY);
            }
            if (arguments.hasExtra(URL_KEY)) {
                try {
                    String extraUrl = arguments.getStringExtra(URL_KEY);

                    if (!TextUtils.isEmpty(extraUrl)) {
                        if (!extraUrl.startsWith("http") && !extraUrl.startsWith("https")) {
                            extraUrl = "https://" + extraUrl;
                        }
                        url = new URL(extraUrl).toString();
                    }
                    LogUtil.d("param url:" + extraUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Sets a fixed toolbar title when the whole data URI matches a known address, then lets a url
     * query parameter on that URI replace any url from the extra. A missing data URI returns
     * early, and a malformed value is logged and leaves url unchanged.
     */
    private void handleIntentData(Intent intent) {
        QLog.i("getIntentData ");

        if (intent != null) {
            try {
                Uri data = intent.getData();
                if (data == null) {
                    LogUtil.e("getData null");
                    return;
                }
                setTitleForUrl(data.toString());

                String uriStr = data.getQueryParameter(URL_KEY);
                if (!TextUtils.isEmpty(uriStr)) {
                    if (!uriStr.contains("http") && !uriStr.contains("https")) {
                        uriStr = "https://" + uriStr;
                    }
                    url = new URL(uriStr).toString();
                }

            } catch (Exception e) {
                LogUtil.e("Exception," + e);
            }
        }
    }


    /**
     * An exact string match, so an address with extra query parameters or a trailing slash gets no
     * fixed title and keeps the empty toolbar title that onReceivedTitle later fills from the
     * page.
     */
    protected void setTitleForUrl(String pageUrl) {
        if (TERMS_URL.equals(pageUrl)) {
            setTitleRes(R.string.setting_terms_of_service);
        } else if (PRIVACY_URL.equals(pageUrl)) {
            setTitleRes(R.string.setting_private);
        } else if (FEEDBACK_URL.equals(pageUrl)) {
            setTitleRes(R.string.my_feedback);
        }
    }

    private void applyDefaultStatusBar() {
        enableImmersiveBar();
    }

    private final class JsBridge {

        private JsBridge() {
        }

        @JavascriptInterface
        public void onBack() {
            finish();
        }

        /**
         * Returns a JSON string of app and device details under the shared key fields, the same
         * names injectLocalStorage writes. Logged-out users get the device uuid and logged-in ones
         * get NotEnable; an empty uuid is reported to CrashReporter. openId is always empty here
         * and qnetSdkCode always 0.
         */
        @JavascriptInterface
        public String getUserInfo() {
            Map<String, String> userInfo = new HashMap<>();

            userInfo.put(channelKey, ((LibBaseApplication) getApplication()).getChannelName());
            String uuidValue = "";
            if (!AppSettings.getInstance().isLoggedIn()) {
                uuidValue = new DeviceId(BrowserActivity.this).getUuid();
            } else {
                uuidValue = "NotEnable";
            }
            userInfo.put(uuidKey, uuidValue);
            userInfo.put(appVersionCodeKey, String.valueOf(AppUtils.getVersionCode(BrowserActivity.this)));
            userInfo.put(systemVerKey, Build.VERSION.RELEASE);
            userInfo.put(deviceBrandKey, Build.BRAND);
            userInfo.put(deviceModelKey, Build.MODEL);
            userInfo.put(packageNameKey, AppUtils.getPackageName(BrowserActivity.this));
            try {
                userInfo.put(openIdKey, "");
            } catch (Exception e) {
                CrashReporter.report(e);
            }
            userInfo.put("qnetSdkCode", "0");
            JSONObject jsonObject = new JSONObject(userInfo);
            QLog.e(TAG, "UserInfo.jsonObject : " + jsonObject.toString());
            if (TextUtils.isEmpty(uuidValue)) {
                CrashReporter.report(new Exception("客户端 uuidValue is null"));
            }

            return jsonObject.toString();
        }

        /**
         * An empty or null address opens the default market instead of a specific listing.
         */
        @JavascriptInterface
        public void skipAppMarket(String appMarketUrl) {
            if (!TextUtils.isEmpty(appMarketUrl)) {
                MarketUtils.openAppMarket(BrowserActivity.this, appMarketUrl, "");
            } else {
                MarketUtils.openDefaultMarket(BrowserActivity.this);
            }
        }

        /**
         * Delegates to the activity's onVipPage, which is empty here, so a subclass decides what
         * happens.
         */
        @JavascriptInterface
        public void onVipPage() {
            BrowserActivity.this.onVipPage();
        }


        /**
         * The boolean from the join attempt is dropped, so the page receives no result.
         */
        @JavascriptInterface
        public void onQQGroup() {
            BrowserActivity.this.joinQQGroup();
        }
    }


    /**
     * Keys shared by getUserInfo and injectLocalStorage, so the page finds each value under the
     * same name in both places.
     */
    String packageNameKey = "packageName";
    String uuidKey = "uuid";
    String appVersionCodeKey = "appVersionCode";
    String systemVerKey = "systemVer";
    String deviceBrandKey = "deviceBrand";
    String deviceModelKey = "deviceModel";
    String channelKey = "channel";
    String openIdKey = "openId";


    /**
     * Runs from onPageFinished for each page on the app's host and writes eight values into
     * window.localStorage. As in getUserInfo, logged-in users get NotEnable in place of the device
     * uuid. Each evaluateJavascript call is queued with no result callback.
     */
    private void injectLocalStorage() {

        String packageNameValue = AppUtils.getPackageName(BrowserActivity.this);
        String channelValue = ((LibBaseApplication) getApplication()).getChannelName();
        String uuidValue = "";
        if (!AppSettings.getInstance().isLoggedIn()) {
            uuidValue = new DeviceId(BrowserActivity.this).getUuid();
        } else {
            uuidValue = "NotEnable";
        }
        String appVersionCodeValue = String.valueOf(AppUtils.getVersionCode(BrowserActivity.this));
        String systemVerValue = Build.VERSION.RELEASE;
        String deviceBrandValue = Build.BRAND;
        String deviceModelValue = Build.MODEL;

        if (TextUtils.isEmpty(uuidValue)) {
            QLog.e(TAG, "uuidValue is null");
            CrashReporter.report(new Exception("客户端 uuidValue is null"));
        }
        // An exception from any call is reported to CrashReporter, not thrown back into the
        // page-finished callback.
        try {

            webLayout.getWebView().evaluateJavascript("window.localStorage.setItem('" + packageNameKey + "','" + packageNameValue + "');", null);
            webLayout.getWebView().evaluateJavascript("window.localStorage.setItem('" + appVersionCodeKey + "','" + appVersionCodeValue + "');", null);
            webLayout.getWebView().evaluateJavascript("window.localStorage.setItem('" + systemVerKey + "','" + systemVerValue + "');", null);
            webLayout.getWebView().evaluateJavascript("window.localStorage.setItem('" + deviceBrandKey + "','" + deviceBrandValue + "');", null);
            webLayout.getWebView().evaluateJavascript("window.localStorage.setItem('" + deviceModelKey + "','" + deviceModelValue + "');", null);
            webLayout.getWebView().evaluateJavascript("window.localStorage.setItem('" + uuidKey + "','" + uuidValue + "');", null);
            webLayout.getWebView().evaluateJavascript("window.localStorage.setItem('" + channelKey + "','" + channelValue + "');", null);
            webLayout.getWebView().evaluateJavascript("window.localStorage.setItem('" + openIdKey + "','" + UserInfoManager.getInstance().getOpenId() + "');", null);

        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Passes the resolved url through AppConfig.buildUrl; the result is the address AgentWeb
     * opens.
     */
    public String getLoadUrl() {
        String loadUrl = AppConfig.buildUrl(this, url);
        QLog.e(TAG, "getUrl:" + loadUrl);
        return loadUrl;
    }


    private String getLanguageCode() {
        String language;
        if (!e_2.c()) {
            Locale locale = e_2.a();
            language = locale.getLanguage();
        } else {
            Locale locale = e_2.b();
            language = locale.getLanguage();
        }
        return language;
    }

    /**
     * Only onPageFinished adds behaviour: for app-host pages it rewrites localStorage after each
     * load, including navigations inside the view.
     */
    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            QLog.i("Info", "BaseWebActivity onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Checks the address just loaded, not the url field, so pages reached by navigation
            // are judged by their own host.
            if (isAppPage(url)) {
                injectLocalStorage();
            }
        }
    };

    private final WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // Uses the page title only while the toolbar title is still empty, so a title set
            // earlier is kept.
            if (toolbar != null && TextUtils.isEmpty(toolbar.getTitle())) {
                setToolbarTitle(title);
            }
        }


    };

    /**
     * AgentWeb sees the key first; when it returns true, the activity skips its own key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (agentWeb != null) {
            if (agentWeb.handleKeyEvent(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public String getPagePrefix() {
        return "";
    }

    /**
     * Empty hook reached from page scripts through JsBridge.onVipPage, for subclasses to override.
     */
    public void onVipPage() {

    }

    @Override
    protected void onPause() {
        // Pauses the WebView through AgentWeb before the activity's own pause.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The immersive bar is turned on again on every resume, whatever the toolbar style chose
        // in onCreate.
        enableImmersiveBar();

        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        QLog.i("Info", "onResult:" + requestCode + " onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stay time runs from onCreate to this press. Logged-in users start a tracking run with it;
     * the rest report it as a page stay; both calls also pass the total scroll distance.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (AppSettings.getInstance().isLoggedIn()) {
            PrivacyPolicyTracker.getInstance().startTracking(
                    System.currentTimeMillis() - startTime,
                    totalScrollY
            );
        } else {
            PrivacyPolicyTracker.getInstance().reportAboutPageStay(System.currentTimeMillis() - startTime, totalScrollY);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed through AgentWeb after the activity's own onDestroy has run.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
    }


}

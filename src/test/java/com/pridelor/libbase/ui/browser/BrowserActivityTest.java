/*
 * Covers BrowserActivity, the in-app web page screen, and the screens that open it: how the URL
 * and title are chosen, toolbar styling, the JavaScript bridge and localStorage given to the app's
 * own pages, and the stay reports made on back. Pages are opened through startBrowser from the
 * application context and rebuilt from the intent captured on its shadow. No page really loads
 * under Robolectric, so the tests read the web view's shadow, call its client callbacks themselves
 * and invoke bridge methods by reflection. Results are checked in captured log lines under the
 * DataReporter, CrashReporter and AdManager tags.
 */
package com.pridelor.libbase.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pridelor.libbase.R;
import com.pridelor.libbase.advp.PrivacyPolicyTracker;
import com.pridelor.libbase.bean.ToolbarStyle;
import com.pridelor.libbase.login.UserInfoManager;
import com.pridelor.libbase.paylibrary.ui.PayServiceAgreementActivity;
import com.pridelor.libbase.scafflibbase.SetActivity;
import com.pridelor.libbase.scafflibbase.eventproxy.AppCommonEntryProxy;
import com.pridelor.libbase.utils.DeviceId;

import java.lang.reflect.Method;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the last startActivity asked for. */
    private BrowserActivity openStarted() {
        // The next captured intent must exist and target BrowserActivity itself; the subclass is
        // opened separately in its own test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static String loaded(BrowserActivity activity) {
        // The last URL handed to the web view, including whatever query the activity appended,
        // such as appLanguage=en.
        return shadowOf(activity.webLayout.getWebView()).getLastLoadedUrl();
    }

    private static CharSequence title(BrowserActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(message));
    }

    /** Calls a method of the page's JS bridge as the page's script would. */
    private static Object js(BrowserActivity activity, String name, Object... args) throws Exception {
        // The bridge is registered under androidInstance only for the app's own pages; on an
        // outside page this is null and the loop below would throw.
        Object bridge = shadowOf(activity.webLayout.getWebView()).getJavascriptInterface("androidInstance");
        // Takes the first public method with that name, ignoring parameter types, so args must fit
        // it. setAccessible lets the reflective call through even when the bridge's class is not
        // public.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void pressBack(BrowserActivity activity) {
        // Sends down and then up, as a real press delivers them, so the activity sees a whole back
        // key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void termsPrivacyAndFeedbackPagesShowWithTheirTitles() {
        String[] urls = {BrowserActivity.TERMS_URL, BrowserActivity.PRIVACY_URL, BrowserActivity.FEEDBACK_URL};
        int[] titles = {R.string.setting_terms_of_service, R.string.setting_private, R.string.my_feedback};
        for (int i = 0; i < urls.length; i++) {
            BrowserActivity.startBrowser(app, urls[i]);
            BrowserActivity activity = openStarted();
            assertEquals(app.getString(titles[i]), title(activity).toString());
            // Each named page gets its own string-resource title and is loaded with appLanguage=en
            // added to its URL.
            assertEquals(urls[i] + "?appLanguage=en", loaded(activity));
            WebView webView = activity.webLayout.getWebView();
            // The web view sits in a wrapper whose parent is the container, so its grandparent is
            // the one compared.
            assertSame(activity.findViewById(R.id.container), ((View) webView.getParent()).getParent());
        }
    }

    @Test
    public void settingsScreenOpensEachOfItsPages() {
        AppCommonEntryProxy.toSetActivity(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        int[] rows = {R.id.set_terms, R.id.set_privacy, R.id.set_feedback};
        String[] urls = {BrowserActivity.TERMS_URL, BrowserActivity.PRIVACY_URL, BrowserActivity.FEEDBACK_URL};
        for (int i = 0; i < rows.length; i++) {
            // Each settings row starts the browser with the bare page URL as intent data; the
            // language query is added only when the browser loads it.
            settings.findViewById(rows[i]).performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getDataString());
        }
    }

    @Test
    public void theUrlComesFromTheDataItsUrlQueryOrTheUrlExtraWithHttpsAddedWhenMissing() {
        BrowserActivity.startBrowser(app, "example.org/help");
        BrowserActivity activity = openStarted();
        // A URL with no scheme gets https added before the language query is appended.
        assertEquals("https://example.org/help?appLanguage=en", loaded(activity));
        // A page other than the named ones takes the title the page gives.
        WebView webView = activity.webLayout.getWebView();
        // The chrome client is called by hand since no page loads; the page's own title then
        // replaces the toolbar title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Help");
        assertEquals("Help", title(activity).toString());

        // When the URL carries a url query, that query's value is the page loaded, again with
        // https and the language query added.
        BrowserActivity.startBrowser(app, "https://example.org/open?url=example.org/page");
        assertEquals("https://example.org/page?appLanguage=en", loaded(openStarted()));

        // With no intent data the URL_KEY extra is read, and the same scheme and query handling
        // applies.
        Intent intent = new Intent(app, BrowserActivity.class).putExtra(BrowserActivity.URL_KEY, "example.org/extra");
        BrowserActivity fromExtra = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("https://example.org/extra?appLanguage=en", loaded(fromExtra));
    }

    @Test
    public void aToolbarStyleColoursTheToolbarTitleAndDivider() {
        // The style passes the toolbar background, title and divider colours, each of which is
        // checked below against its resource.
        BrowserActivity.startBrowserWithStyle(BrowserActivity.TERMS_URL, app,
                new ToolbarStyle(R.color.color_ff1a1a1a, R.color.white, R.color.browser_divider, false));
        BrowserActivity activity = openStarted();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        int dark = app.getColor(R.color.color_ff1a1a1a);
        assertEquals(dark, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(dark, ((ColorDrawable) activity.findViewById(R.id.layout_toolbar).getBackground()).getColor());
        View divider = activity.findViewById(R.id.toolbar_view_divider);
        assertEquals(app.getColor(R.color.browser_divider), ((ColorDrawable) divider.getBackground()).getColor());
        boolean whiteTitle = false;
        // The toolbar does not expose its title view, so its children are scanned for the TextView
        // that shows the title text.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && toolbar.getTitle().equals(((TextView) child).getText())) {
                whiteTitle = ((TextView) child).getCurrentTextColor() == app.getColor(R.color.white);
            }
        }
        assertTrue(whiteTitle);
    }

    @Test
    public void withNoUrlTheErrorIsReportedAndTheScreenStays() {
        // An intent with neither data nor a URL extra leaves the URL null. The activity logs a
        // BrowserUrlIsNullException to the crash reporter and stays open with its toolbar.
        BrowserActivity activity =
                Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)).setup().get();
        assertTrue(logged("CrashReporter", "BrowserUrlIsNullException: intent.url = "));
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
    }

    @Test
    public void thePagesBridgeAnswersUserInfoOpensTheMarketAndQqGroupAndCloses() throws Exception {
        BrowserActivity.startBrowser(app, BrowserActivity.PRIVACY_URL);
        BrowserActivity activity = openStarted();
        // getUserInfo returns a JSON string about the app and the device; when nobody is signed
        // in, openId is empty and uuid is the device id.
        JSONObject info = new JSONObject((String) js(activity, "getUserInfo"));
        assertEquals("official", info.getString("channel"));
        assertEquals(new DeviceId(app).getUuid(), info.getString("uuid"));
        assertEquals("1", info.getString("appVersionCode"));
        assertEquals(android.os.Build.VERSION.RELEASE, info.getString("systemVer"));
        assertEquals(android.os.Build.BRAND, info.getString("deviceBrand"));
        assertEquals(android.os.Build.MODEL, info.getString("deviceModel"));
        assertEquals("com.drasatia.piano", info.getString("packageName"));
        assertEquals("", info.getString("openId"));
        assertEquals("0", info.getString("qnetSdkCode"));
        UserInfoManager.getInstance().setLogin(true);
        // Once signed in, the uuid field no longer carries the device id.
        assertEquals("NotEnable", new JSONObject((String) js(activity, "getUserInfo")).getString("uuid"));

        js(activity, "skipAppMarket", "market://details?id=com.example");
        assertEquals("market://details?id=com.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // An empty market URL falls back to the details page for the app's own package.
        js(activity, "skipAppMarket", "");
        assertEquals("market://details?id=com.drasatia.piano", shadowOf(activity).getNextStartedActivity().getDataString());
        js(activity, "onQQGroup");
        assertEquals(app.getString(R.string.join_qq_link), shadowOf(activity).getNextStartedActivity().getDataString());

        js(activity, "onBack");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadedPageGetsTheValuesInItsLocalStorage() {
        // Before a user id is set the stored openId is empty; setting one changes the script that
        // the next page gets.
        assertEquals("window.localStorage.setItem('openId','');", openIdStored());
        UserInfoManager.getInstance().setUserId("u42");
        assertEquals("window.localStorage.setItem('openId','u42');", openIdStored());
    }

    @Test
    public void anOutsidePageGetsNeitherTheBridgeNorTheDevicesDetails() {
        BrowserActivity.startBrowser(app, "https://example.org/page");
        BrowserActivity activity = openStarted();
        WebView webView = activity.webLayout.getWebView();
        // The bridge and the device details go only to the app's own pages; onPageFinished for an
        // outside page evaluates no script at all.
        assertNull(shadowOf(webView).getJavascriptInterface("androidInstance"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded(activity));
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    /** What a loaded page is given last in its localStorage: the openId. */
    private String openIdStored() {
        // The feedback page serves as a known own page. Calling onPageFinished by hand triggers
        // the localStorage scripts, and only the last one evaluated is returned.
        BrowserActivity.startBrowser(app, BrowserActivity.FEEDBACK_URL);
        BrowserActivity activity = openStarted();
        WebView webView = activity.webLayout.getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loaded(activity));
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void backRecordsTheStayForAReviewWhenLoggedInAndAsAnEventOtherwise() {
        BrowserActivity.startBrowser(app, BrowserActivity.TERMS_URL);
        BrowserActivity activity = openStarted();
        // Scrolling 300 pixels before back makes the stay report carry scY=300 along with the
        // source and the duration.
        activity.webLayout.getWebView().scrollTo(0, 300);
        pressBack(activity);
        assertTrue(activity.isFinishing());
        assertTrue(logged("DataReporter", "pa_spp"));
        assertTrue(logged("DataReporter", "from=aboutActivity"));
        assertTrue(logged("DataReporter", "dur="));
        assertTrue(logged("DataReporter", "scY=300"));

        // Signed in, the stay is kept for an ad review; a stay with no scroll leaves
        // reportAdReview nothing to apply.
        UserInfoManager.getInstance().setLogin(true);
        BrowserActivity.startBrowser(app, BrowserActivity.TERMS_URL);
        activity = openStarted();
        pressBack(activity);
        // A stay without scrolling asks for no review.
        PrivacyPolicyTracker.getInstance().reportAdReview();
        assertFalse(logged("AdManager", "applyReview"));

        BrowserActivity.startBrowser(app, BrowserActivity.TERMS_URL);
        activity = openStarted();
        // The same page, scrolled before back, gives a stay that reportAdReview does apply.
        activity.webLayout.getWebView().scrollTo(0, 300);
        pressBack(activity);
        PrivacyPolicyTracker.getInstance().reportAdReview();
        assertTrue(logged("AdManager", "applyReview"));
    }

    @Test
    public void theDisplaySizeIsReportedOnceStored() {
        // Nothing is stored yet, so reportSize logs no size event; after setLastDisplay(0.5f, 2f)
        // it reports sz=0.5.
        PrivacyPolicyTracker.getInstance().reportSize();
        assertFalse(logged("DataReporter", "pa_mesz"));
        PrivacyPolicyTracker.setLastDisplay(0.5f, 2f);
        PrivacyPolicyTracker.getInstance().reportSize();
        assertTrue(logged("DataReporter", "pa_mesz"));
        assertTrue(logged("DataReporter", "sz=0.5"));
    }

    @Test
    public void thePayServiceAgreementOpensInTheBrowser() {
        // PayServiceAgreementActivity loads the given URL through the browser's own handling, so
        // the language query is added here too.
        PayServiceAgreementActivity.launch(app, "https://example.org/pay-agreement");
        Intent intent = shadowOf(app).getNextStartedActivity();
        PayServiceAgreementActivity activity =
                Robolectric.buildActivity(PayServiceAgreementActivity.class, intent).setup().get();
        assertEquals("https://example.org/pay-agreement?appLanguage=en", loaded(activity));
    }
}

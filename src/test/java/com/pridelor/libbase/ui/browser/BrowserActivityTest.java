package com.pridelor.libbase.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.pridelor.libbase.R;
import com.pridelor.libbase.scafflibbase.SetActivity;
import com.pridelor.libbase.scafflibbase.eventproxy.AppCommonEntryProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity the last startActivity asked for. */
    private BrowserActivity openStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private static String loaded(BrowserActivity activity) {
        return shadowOf(activity.webLayout.getWebView()).getLastLoadedUrl();
    }

    private static CharSequence title(BrowserActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    @Test
    public void termsPrivacyAndFeedbackPagesShowWithTheirTitles() {
        String[] urls = {BrowserActivity.TERMS_URL, BrowserActivity.PRIVACY_URL, BrowserActivity.FEEDBACK_URL};
        int[] titles = {R.string.setting_terms_of_service, R.string.setting_private, R.string.my_feedback};
        for (int i = 0; i < urls.length; i++) {
            BrowserActivity.startBrowser(app, urls[i]);
            BrowserActivity activity = openStarted();
            assertEquals(app.getString(titles[i]), title(activity).toString());
            assertEquals(urls[i] + "?appLanguage=en", loaded(activity));
            WebView webView = activity.webLayout.getWebView();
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
            settings.findViewById(rows[i]).performClick();
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(urls[i], started.getDataString());
        }
    }
}

/*
 * Hands AgentWeb a prebuilt container and WebView: the layout is inflated once in the constructor
 * with no parent, and both getters return those same instances.
 */
package com.pridelor.libbase.ui.browser;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.just.agentweb.IWebLayout;
import com.pridelor.libbase.R;

public class WebLayout implements IWebLayout {
    private final RelativeLayout layout;
    private WebView webView = null;
    private Activity activity;


    public WebLayout(Activity activity) {
        this.activity = activity;
        layout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.fragment_twk_web, null);
        // Looked up by id, so the inflated layout needs a view with id webView, or getWebView
        // returns null.
        webView = layout.findViewById(R.id.webView);

    }


    @Override
    public ViewGroup getLayout() {
        return layout;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }


}

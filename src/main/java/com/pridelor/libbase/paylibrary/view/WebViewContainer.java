/*
 * A FrameLayout whose only child is a WebView that fills it. loadContent sends the text either to
 * loadUrl or, as UTF-8 HTML, to loadDataWithBaseURL.
 */
package com.pridelor.libbase.paylibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A frame holding a WebView that shows a page given as HTML or as a URL.
 */
public class WebViewContainer extends FrameLayout {

    private final WebView webView;

    public WebViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadContent(String content, boolean isUrl) {
        if (isUrl) {
            webView.loadUrl(content);
        } else {
            // With a null base URL the HTML has no origin, so relative links and resources in it
            // have nothing to resolve against.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}

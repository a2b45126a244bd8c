package com.just.agentweb;

/** Stand-in for the WebView wrapper library's page client: the platform's WebViewClient. */
public class WebViewClient extends android.webkit.WebViewClient {
}

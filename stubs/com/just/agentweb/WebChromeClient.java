package com.just.agentweb;

/** Stand-in for the WebView wrapper library's chrome client: the platform's WebChromeClient. */
public class WebChromeClient extends android.webkit.WebChromeClient {
}

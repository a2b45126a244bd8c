package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

/** Stand-in for the WebView wrapper library's page layout: the view put into the parent and its WebView. */
public interface IWebLayout {
  ViewGroup getLayout();

  WebView getWebView();
}

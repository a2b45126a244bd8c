package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Stand-in for the WebView wrapper library, built on android.webkit.WebView: it puts the web layout's
 * view into the parent, uses the given clients, loads the URL, hands back presses to the page history
 * and forwards the activity's pause, resume and destroy. The progress indicator, error page, security
 * check and other-app prompts are accepted and not shown.
 */
public class AgentWeb {

  public enum SecurityType { STRICT_CHECK }

  private final WebView webView;

  private AgentWeb(WebView webView) {
    this.webView = webView;
  }

  public static Builder with(Activity activity) {
    return new Builder();
  }

  public AgentWeb ready() {
    return this;
  }

  public AgentWeb go(String url) {
    webView.loadUrl(url);
    return this;
  }

  /** Back goes one page back in the history while there is one. */
  public boolean handleKeyEvent(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return false;
  }

  public WebLifeCycle getWebLifeCycle() {
    return new WebLifeCycle();
  }

  public final class WebLifeCycle {
    public void onPause() {
      webView.onPause();
    }

    public void onResume() {
      webView.onResume();
    }

    public void onDestroy() {
      if (webView.getParent() instanceof ViewGroup) {
        ((ViewGroup) webView.getParent()).removeView(webView);
      }
      webView.destroy();
    }
  }

  public static final class Builder {
    private ViewGroup parent;
    private ViewGroup.LayoutParams params;
    private IWebLayout webLayout;
    private android.webkit.WebViewClient webViewClient;
    private android.webkit.WebChromeClient webChromeClient;

    public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
      this.parent = parent;
      this.params = params;
      return this;
    }

    public Builder closeIndicator() {
      return this;
    }

    public Builder setWebChromeClient(android.webkit.WebChromeClient client) {
      webChromeClient = client;
      return this;
    }

    public Builder setWebViewClient(android.webkit.WebViewClient client) {
      webViewClient = client;
      return this;
    }

    public Builder setAgentWebUIController(AgentWebCustomUIController controller) {
      return this;
    }

    public Builder setMainFrameErrorView(int layoutId, int reloadId) {
      return this;
    }

    public Builder setSecurityType(SecurityType type) {
      return this;
    }

    public Builder setWebLayout(IWebLayout webLayout) {
      this.webLayout = webLayout;
      return this;
    }

    public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
      return this;
    }

    public Builder interceptUnkownUrl() {
      return this;
    }

    public AgentWeb createAgentWeb() {
      // With no setWebLayout call, webLayout is null and this line throws. AgentWeb itself makes
      // its own WebView when no layout is given.
      WebView webView = webLayout.getWebView();
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setDomStorageEnabled(true);
      if (webViewClient != null) {
        webView.setWebViewClient(webViewClient);
      }
      if (webChromeClient != null) {
        webView.setWebChromeClient(webChromeClient);
      }
      parent.addView(webLayout.getLayout(), params);
      return new AgentWeb(webView);
    }
  }
}

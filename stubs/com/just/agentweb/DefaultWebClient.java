package com.just.agentweb;

/** Stand-in for the WebView wrapper library's client settings: how links to other apps are opened. */
public class DefaultWebClient {
  /**
   * Only ASK exists here. The library's enum also has ways to open other apps directly or to
   * refuse them.
   */
  public enum OpenOtherPageWays { ASK }
}

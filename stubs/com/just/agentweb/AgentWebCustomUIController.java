package com.just.agentweb;

/** Stand-in for the WebView wrapper library's dialog and message controller; it shows nothing. */
public class AgentWebCustomUIController {
}

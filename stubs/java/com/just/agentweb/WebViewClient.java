// Stand-in for AgentWeb's WebViewClient (AgentWeb is not served): Android's WebViewClient as it is.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}

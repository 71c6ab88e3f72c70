// Stand-in for AgentWeb's WebCreator (AgentWeb is not served): gives the WebView AgentWeb made.
package com.just.agentweb;

import android.webkit.WebView;

public interface WebCreator {
    WebView getWebView();
}

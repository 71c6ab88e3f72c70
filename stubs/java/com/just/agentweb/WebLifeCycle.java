// Stand-in for AgentWeb's WebLifeCycle (AgentWeb is not served): the page's share of the host's lifecycle.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}

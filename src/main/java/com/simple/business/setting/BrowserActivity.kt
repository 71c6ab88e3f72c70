/*
 * Shows a web page in an AgentWeb WebView. The URL and toolbar title come from the "url" and
 * "title" intent extras. onCreate builds the AgentWeb inside webViewContainer and loads the URL.
 * The resume, pause and destroy callbacks forward to its lifecycle, and Back walks web history.
 * agentWeb is assigned only at the end of onCreate, and every later callback dereferences it with
 * !!, so onCreate must have completed first.
 */
package com.simple.business.setting

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.simple.App
import com.simple.R
import com.ts.base.ui.BaseActivity

class BrowserActivity : BaseActivity() {

    private var agentWeb: AgentWeb? = null

    private var url: String? = null
    private var title: String? = null

    private var toolbar: Toolbar? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Either extra may be missing, so url can stay null and is passed to go() as it is.
        if (intent != null) {
            url = intent.getStringExtra("url")
            title = intent.getStringExtra("title")
        }
        setContentView(R.layout.activity_browser)
        toolbar = findViewById(R.id.toolbar)
        // A supplied title stays fixed; otherwise onReceivedTitle fills the toolbar with each
        // loaded page's own title.
        if (!TextUtils.isEmpty(title)) {
            toolbar!!.title = title
        }
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.arrow_left)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // Light status bar icons need API 23. OR-ing the flag keeps any visibility flags already
        // set on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            window.statusBarColor = App.getInstance()!!.resources.getColor(android.R.color.white)
            decorView.systemUiVisibility = decorView
                .systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        val builder: AgentWeb.CommonBuilder = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById(R.id.webViewContainer),
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
        builder.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, pageTitle: String) {
                super.onReceivedTitle(view, pageTitle)
                // 更新标题
                if (TextUtils.isEmpty(title)) {
                    toolbar!!.title = pageTitle
                }
            }
        })
        builder.setWebViewClient(UrlOverrideClient())
        val preAgentWeb: AgentWeb.PreAgentWeb = builder.createAgentWeb()
        preAgentWeb.ready()
        // go() starts loading the page and returns the AgentWeb instance that onKeyDown and the
        // lifecycle overrides rely on.
        agentWeb = preAgentWeb.go(url)
        agentWeb!!.webCreator.webView.overScrollMode = View.OVER_SCROLL_NEVER
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb!!.webLifeCycle.onDestroy()
    }

    /**
     * Returning true tells the WebView it has handled the navigation, so it does not load the
     * link.
     */
    class UrlOverrideClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            // Any URL that does not start with "http", such as "tel:" or "mailto:", is dropped;
            // other URLs get the default handling.
            return if (!(url.startsWith("http") || url.startsWith("https"))) {
                true
            } else super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * Applies the same rule through the String overload, which older platform versions call
         * instead of the request-based one.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (!(url.startsWith("http") || url.startsWith("https"))) {
                true
            } else super.shouldOverrideUrlLoading(view, url)
        }

    }

    public override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps to the previous page through agentWeb.back() only while the WebView's original
        // URL differs from the trimmed start URL; otherwise the activity handles the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && url != null
            && url!!.trim { it <= ' ' } != agentWeb!!.webCreator.webView.originalUrl
        ) {
            return agentWeb!!.back()
        }
        return super.onKeyDown(keyCode, event)
    }

    public override fun onResume() {
        // The web view is resumed before the activity's own resume, and paused before the
        // activity's own pause.
        agentWeb!!.webLifeCycle.onResume()
        super.onResume()
    }

    public override fun onPause() {
        agentWeb!!.webLifeCycle.onPause()
        super.onPause()
    }

}

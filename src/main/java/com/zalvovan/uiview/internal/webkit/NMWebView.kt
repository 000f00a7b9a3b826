package com.zalvovan.uiview.internal.webkit

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * The kit's web view: scripts and DOM storage on; full-screen video and the file chooser are
 * handled by its NMWebChromeClient.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class NMWebView(context: Context) : WebView(context) {

    private var chromeClient: NMWebChromeClient? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }

    /** A page's video is shown full screen. */
    val isFullScreen: Boolean
        get() = chromeClient?.isFullScreen == true

    override fun setWebChromeClient(client: WebChromeClient?) {
        super.setWebChromeClient(client)
        chromeClient = client as? NMWebChromeClient
    }

    fun onHideCustomView() {
        chromeClient?.onHideCustomView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        chromeClient?.onActivityResult(requestCode, resultCode, intent)
    }

    fun onDestroy() {
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        destroy()
    }
}

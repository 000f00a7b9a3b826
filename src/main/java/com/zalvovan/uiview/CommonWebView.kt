package com.zalvovan.uiview

import com.zalvovan.UIView
import com.zalvovan.uiview.contents.CommonWebView as CommonWebViewContents

/**
 * Opens any address in the common web view.
 */
object CommonWebView {

    @JvmStatic
    fun show(url: String?, listener: UIView.UIViewListener?) {
        WebView.contents(CommonWebViewContents(url ?: "")).listener(UIView.toEventListener(listener)).show()
    }
}

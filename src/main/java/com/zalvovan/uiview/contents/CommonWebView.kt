package com.zalvovan.uiview.contents

/*
 * ZalvovanS WebView (any address)
 */
internal class CommonWebView(private val address: String) : PageContents(CommonWebViewGlobal) {
    override fun pageUrl() = address
}

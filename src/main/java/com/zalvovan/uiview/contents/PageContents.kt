package com.zalvovan.uiview.contents

import android.content.Context

import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult

/**
 * Contents that show one page and need nothing else: an empty address fails with
 * ERROR_CODE_EMPTY_URL. They offer no "do not show today", which only Coupon checks.
 */
abstract class PageContents internal constructor(final override val global: Global) : Contents() {

    override val defaultConfig = WebViewConfig().byGMC2StrokeColor().useNotShowToday(false)

    /**
     * The page address, read on the loading thread.
     */
    protected abstract fun pageUrl(): String?

    override fun onLoadUrl(context: Context): URLResult {
        val url = pageUrl()
        if (url.isNullOrEmpty()) {
            return toUrlResult(resultFactory.create(WebViewResult.ERROR_CODE_EMPTY_URL))
        }
        return URLResult(url, null)
    }

    /**
     * The server setting's address (e.g. "noticeUrl") followed by path, or null without it.
     */
    protected fun settingUrl(key: String, path: String): String? =
        SessionImpl.getInstance()?.getUrl(key)?.takeIf { it.isNotEmpty() }?.let { it + path }
}

package com.zalvovan.uiview.internal.util

import android.content.Context
import android.webkit.CookieManager

import com.zalvovan.core.ConfigurationImpl

internal object CookieUtil {

    /**
     * Sets each entry as a cookie of the server's address, where the web pages are; a null value
     * is set empty.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setZalvovanCookies(context: Context, cookies: Map<String, String?>?) {
        val serverUrl = ConfigurationImpl.getInstance().serverUrl
        val cookieManager = CookieManager.getInstance()
        cookies?.forEach { (name, value) ->
            cookieManager.setCookie(serverUrl, "$name=${value ?: ""}")
        }
        cookieManager.flush()
    }
}

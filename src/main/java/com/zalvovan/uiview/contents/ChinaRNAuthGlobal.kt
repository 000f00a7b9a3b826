package com.zalvovan.uiview.contents

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult

internal object ChinaRNAuthGlobal : KitGlobal("chinarnauth", 11)

internal object ChinaRNAuthDefaultConfig : WebViewConfig.DefaultConfig(mapOf("commonWebViewFloatingBackButton" to false))

/**
 * Results with ChinaRNAuth's contents code, for code that runs without a ChinaRNAuth instance.
 */
internal class ChinaRNAuthResultFactory {
    private val factory = WebViewResult.Factory(ChinaRNAuthGlobal.contentsCode)

    fun create(code: Int, extraEntityId: String = "") = factory.create(code = code, extraEntityId = extraEntityId)
}

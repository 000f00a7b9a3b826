package com.zalvovan.uiview.contents

/*
 * ZalvovanS WebView (Promotion): a popup address given by the promotion server.
 */
internal class Promotion(private val address: String) : PageContents(PromotionGlobal) {
    override fun pageUrl() = address
}

internal object PromotionGlobal : KitGlobal("promotion", 12)

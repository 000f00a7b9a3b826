/*
 * Customer support page: the csUrl setting plus "/cs". Without that setting, loading fails with
 * ERROR_CODE_EMPTY_URL.
 */
package com.zalvovan.uiview.contents

/*
 * ZalvovanS WebView (Customer support)
 */
internal class CustomerSupport : PageContents(CustomerSupportGlobal) {
    override fun pageUrl() = settingUrl("csUrl", "/cs")
}

internal object CustomerSupportGlobal : KitGlobal("customersupport", 3)

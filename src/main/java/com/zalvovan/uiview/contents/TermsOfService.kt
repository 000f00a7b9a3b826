/*
 * Terms page: the termsUrl setting plus "/terms". Without that setting, loading fails with
 * ERROR_CODE_EMPTY_URL.
 */
package com.zalvovan.uiview.contents

/*
 * ZalvovanS WebView (Terms of service)
 */
internal class TermsOfService : PageContents(TermsOfServiceGlobal) {
    override fun pageUrl() = settingUrl("termsUrl", "/terms")
}

internal object TermsOfServiceGlobal : KitGlobal("termsofservice", 6)

/*
 * Exit page: the exitUrl setting plus "/exit", with contents code 5.
 */
package com.zalvovan.uiview.contents

/*
 * ZalvovanS WebView (Exit)
 */
internal class Exit : PageContents(ExitGlobal) {
    override fun pageUrl() = settingUrl("exitUrl", "/exit")
}

internal object ExitGlobal : KitGlobal("exit", 5)

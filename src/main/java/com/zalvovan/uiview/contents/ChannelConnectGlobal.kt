package com.zalvovan.uiview.contents

/**
 * Channel-connect contents are not part of this SDK; WebViewResult reads its contents code.
 */
internal object ChannelConnectGlobal {
    const val contentsCode = 9
}

package com.zalvovan.uiview.contents

/**
 * Self-certification contents are not part of this SDK; WebViewResult reads its contents code.
 */
internal object SelfCertificationGlobal {
    const val contentsCode = 10
}

package com.zalvovan.uiview.contents

import com.zalvovan.uiview.internal.util.WebViewPreference

/**
 * A kit's Global: its deep-link host, its contents code and a preference file of its own.
 */
internal abstract class KitGlobal(
    final override val contentsName: String,
    public final override val contentsCode: Int
) : Contents.Global() {
    final override val preferenceConfig = WebViewPreference.Config("ZalvovanS.$contentsName")
}

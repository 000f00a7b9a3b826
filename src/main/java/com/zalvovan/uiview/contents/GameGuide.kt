/*
 * Game guide page: the guideUrl setting plus "/guide", with contents code 7.
 */
package com.zalvovan.uiview.contents

/*
 * ZalvovanS WebView (Game guide)
 */
class GameGuide : PageContents(GameGuideGlobal) {
    override fun pageUrl() = settingUrl("guideUrl", "/guide")
}

internal object GameGuideGlobal : KitGlobal("gameguide", 7)

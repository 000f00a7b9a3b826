package com.zalvovan.uiview.contents

/*
 * ZalvovanS WebView (Notice): the intro notice, or the in-game one.
 */
internal class Notice(private val inGame: Boolean) : PageContents(NoticeGlobal) {
    override fun pageUrl() = settingUrl("noticeUrl", if (inGame) "/notice/ingame" else "/notice/intro")
}

internal object NoticeGlobal : KitGlobal("notice", 1)

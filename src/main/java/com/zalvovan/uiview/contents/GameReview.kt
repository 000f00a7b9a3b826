/*
 * Game review page: the reviewUrl setting plus "/review", with host "gamereview" and code 4.
 */
package com.zalvovan.uiview.contents

/*
 * ZalvovanS WebView (Game review)
 */
internal class GameReview : PageContents(GameReviewGlobal) {
    override fun pageUrl() = settingUrl("reviewUrl", "/review")
}

internal object GameReviewGlobal : KitGlobal("gamereview", 4)

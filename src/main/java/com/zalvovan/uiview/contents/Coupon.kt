/*
 * Opens the coupon event page after a fixed sequence in onLoadUrl. It reads the coupon base URL
 * from the session and requires sign-in. It applies the do-not-show-today check unless opened from
 * a deep link, then writes session and device values as cookies. Finally it returns the base URL
 * with /coupon/events appended. Once the page is opened, a platform log with ID 102 and the game
 * code is sent.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.content.Context
import com.zalvovan.Configuration
import com.zalvovan.core.LogImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.util.CookieUtil
import com.zalvovan.util.Utils
import java.util.Locale

/*
 * ZalvovanS WebView (Coupon)
 *
 */
internal class Coupon : Contents() {

    companion object {
        private const val LOG_ID = 102
        internal val TAG = Coupon::class.java.name
    }

    override val global: Global
        get() = CouponGlobal

    override val defaultConfig = WebViewConfig().byGMC2StrokeColor()
            .useFloatingBackButton(true).byGMC2Boolean("couponFloatingBackButton", CouponDefaultConfig)

    override fun onLoadUrl(context: Context): URLResult {
        // 1. URL
        val session = SessionImpl.getInstance()
        val couponUrl = session?.getUrl("couponUrl")
        // An empty URL fails first, before sign-in is checked.
        if (couponUrl.isNullOrEmpty()) {
            return toUrlResult(resultFactory.create(WebViewResult.ERROR_CODE_EMPTY_URL))
        }

        // 2. 로그인 체크
        checkSignIn()?.let { return it }

        // 3. 더이상 보지 않기
        if (!fromDeepLink) {
            // A non-null result ends loading early with that result.
            checkDoNotShowToday(context, couponUrl)?.let { return it }
        }

        // 4. 쿠키설정
        setCouponCookie(context, couponUrl)

        // A base URL B loads B/coupon/events.
        return URLResult("$couponUrl/coupon/events", null)
    }

    override fun onOpened(activity: Activity) {
        // 5. open log
        sendOpenedLog()
    }

    private fun sendOpenedLog() {
        LogImpl.getInstance().sendPlatformLog(LOG_ID, 6, hashMapOf(
                Pair("GameCode", Configuration.getGameCode())))
    }

    private fun setCouponCookie(context: Context, couponUrl: String?) {
        val sessionImpl: SessionImpl = SessionImpl.getInstance()

        val marketType = Configuration.getMarket()
        val gameCode = Configuration.getGameCode()
        val zalvovanToken = sessionImpl.gameToken
        val pid = sessionImpl.playerID
        val couponVersion = Configuration.getSDKVersion()
        val timeZone = Utils.getTimeZone()
        val locale = Locale.getDefault()
        val region = sessionImpl.region

        // channelingCode is fixed at 100, reference carries the coupon base URL, and NS_Lang is
        // the default Locale's toString form, such as en_US. The other values may be null.
        CookieUtil.setZalvovanCookies(context, hashMapOf<String, String?>(
                Pair("marketType", marketType),
                Pair("gameCode", gameCode),
                Pair("gameToken", zalvovanToken),
                Pair("channelingCode", "100"),
                Pair("userId", pid),
                Pair("reference", couponUrl),
                Pair("couponVersion", couponVersion),
                Pair("timeZone", timeZone),
                Pair("NS_Lang", "$locale"),
                Pair("NS_Region", region)))
    }
}

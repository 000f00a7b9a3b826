/*
 * Decides whether China real-name authentication must run, and shows its page. The static
 * checkAuthentication runs an else-if chain of session and configuration guards. The first guard
 * that fails is passed straight to the listener with null auth data. Otherwise it POSTs to the
 * configured auth URL plus /judge/login/<player ID> and hands the response to
 * ChinaRNAuthCheckAuthentication along with that path and the listener. An instance built from
 * auth data later serves the first instruction's url in onLoadUrl, after its own sign-in check.
 */
package com.zalvovan.uiview.contents

import android.content.Context
import com.zalvovan.Configuration
import com.zalvovan.core.SessionImpl
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import org.json.JSONException
import org.json.JSONObject

/*
 * ZalvovanS WebView (National authentication)
 *
 */
internal class ChinaRNAuth(private val authData: JSONObject?) : Contents() {

    companion object {
        internal val TAG = ChinaRNAuth::class.java.name

        /**
         * Built on first use and shared by the static check and every instance.
         */
        private val resultFactory by lazy { ChinaRNAuthResultFactory() }

        /**
         * RN Auth 진행은 joinedCountryCode 와 countryCode 가 모두 CN 일 경우에만 진행 | RNAuth process is run only if both joinedCountryCode and countryCode are "CN"
         */
        @Throws(JSONException::class)
        @JvmStatic
        fun checkAuthentication(onCheckAuthenticationListener: OnCheckAuthenticationListener) {
            var tempResult: WebViewResult? = null

            var aosRnAuthUrl: String? = null
            var gmbUserId: String? = null
            var gameCode: String? = null
            var session: SessionImpl? = null
            // The also block stores the session for the later branches. A null instance makes the
            // token check true, so a missing session reports not-signed-in.
            if (SessionImpl.getInstance().also { session = it }?.gameToken.isNullOrEmpty()) {
                tempResult = resultFactory.create(WebViewResult.ERROR_CODE_NOT_SIGN_IN)
            } else if (session?.playerID.let { gmbUserId = it; it.isNullOrEmpty() }) {
                tempResult = resultFactory.create(WebViewResult.ERROR_CODE_EMPTY_PID)
            } else if (Configuration.getGameCode().let { gameCode = it; it.isNullOrEmpty() }) {
                tempResult = resultFactory.create(WebViewResult.ERROR_CODE_EMPTY_GAME_CODE)
            } else if (session?.getUrl("aos_rnauth").equals("true", true).not()) {
                tempResult = WebViewResult(3, "RNAuth is disabled", null)
            } else if (session?.joinedCountryCode.equals("CN", true).not() || session?.countryCode.equals("CN", true).not()) {
                tempResult = WebViewResult(2, "countryCode not CN", null)
            } else if (session?.getUrl("china_rnauth_url").let { aosRnAuthUrl = it; it.isNullOrEmpty() }) {
                tempResult = resultFactory.create(WebViewResult.ERROR_CODE_EMPTY_URL)
            }

            if (tempResult != null) {
                onCheckAuthenticationListener.onCheckedAuthentication(tempResult, null)
                return
            }

            val path = "/judge/login/$gmbUserId"
            HttpAsyncTask("$aosRnAuthUrl$path", "POST").apply {
                addHeader("Accept", "application/json")
                addHeader("DeviceOs", "android")
                addHeader("GameCode", gameCode)
                addHeader("UserIP", session?.clientIP)
            }.execute(JSONObject().apply {
                put("userType", "user")
            }, ChinaRNAuthCheckAuthentication(path, onCheckAuthenticationListener))
        }
    }

    override val global: Global
        get() = ChinaRNAuthGlobal

    override val defaultConfig = WebViewConfig().byGMC2StrokeColor()
            .byGMC2Boolean("commonWebViewFloatingBackButton", ChinaRNAuthDefaultConfig)

    override val forcedConfig = WebViewConfig()
            .useTitleBar(true)
            .useDim(false).useFloatingBackButton(false).useControllerBar(false).useProgressBar(true).useNotShowToday(false)
            .useImmersiveSticky(WebViewConfig.ImmersiveMode.NONE)

    override fun onLoadUrl(context: Context): URLResult {
        // 1. 여기에서도 로그인 체크
        checkSignIn()?.let { return it }

        // A null authData falls through to the empty-auth-data result. The returns inside let
        // leave onLoadUrl itself.
        authData?.let {
            (it.optJSONArray("instructions")?.optJSONObject(0)).let { instruction ->
                return if (instruction != null) {
                    // optString gives an empty string, not null, when url is missing, so that case
                    // lands in the empty-URL error.
                    instruction.optString("url").let url@{ url ->
                        if (url.isNullOrEmpty()) {
                            return@url toUrlResult(resultFactory.create(WebViewResult.ERROR_CODE_EMPTY_URL))
                        }
                        URLResult(url, null)
                    }
                } else {
                    // Reached when instructions is absent or empty, or its first element is not an
                    // object.
                    toUrlResult(resultFactory.create(WebViewResult.RESULT_CODE_CHINA_RN_AUTH_EMPTY_INSTRUCTION))
                }
            }
        }

        return toUrlResult(resultFactory.create(WebViewResult.RESULT_CODE_CHINA_RN_AUTH_EMPTY_AUTH_DATA))
    }

    interface OnCheckAuthenticationListener {
        fun onCheckedAuthentication(result: WebViewResult, authData: JSONObject?)

    }
}

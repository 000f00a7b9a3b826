/*
 * Builds and launches deep links for a web view host. It composes callback, close, reward and
 * purchase URIs under a scheme built from the configured game code, and it handles incoming links
 * by path: show, run, purchase, reward, copy, paste, app event, other kit and intent. Most
 * handlers end in startDeepLink, which fires an ACTION_VIEW intent and swallows any launch
 * failure. Reward and paste results go back to the page by loading a javascript: URL into the
 * given WebView.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView

import com.zalvovan.Log
import com.zalvovan.cache.NetworkExtensionCache
import com.zalvovan.core.ConfigurationImpl
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.util.DialogUtility
import com.zalvovan.util.Utils

import org.json.JSONObject

import java.net.URISyntaxException

object WebViewDeepLinkUtil {
    private val TAG = WebViewDeepLinkUtil::class.java.name

    const val SCHEME_INTENT = "intent"
    const val SCHEME_MARKET = "market"
    const val HOST_CURRENT_KIT = "nmwebview"
    const val HOST_APP_EVENT = "app.event.manager"
    const val PATH_SHOW = "show"
    const val PATH_RUN = "run"
    const val PATH_PURCHASE = "purchase"
    const val PATH_REWARD = "reward"
    const val PATH_COPY = "copy"
    const val PATH_PASTE = "paste"

    /**
     * Recomputed on each read, so it follows the current configuration. A game code of "abc" gives
     * "nmabc". With no configuration instance the scheme is just "nm".
     */
    val SCHEME: String get() = "nm" + (ConfigurationImpl.getInstance()?.gameCode ?: "")
    val SCHEME_IAP: String get() = "nmiap" + (ConfigurationImpl.getInstance()?.gameCode ?: "")

    /**
     * Strips every slash from the first value only, then compares ignoring case, so "/Show"
     * matches "show". If the first value is null, the result is null rather than false.
     */
    fun matches(uriValue1: String?, uriValue2: String?) =
        uriValue1?.replace("/", "").equals(uriValue2, true)

    val rewardedUri: Uri
        get() {
            val uriBuilder = Uri.Builder()
            uriBuilder.scheme(SCHEME)
            uriBuilder.authority(HOST_APP_EVENT)
            uriBuilder.path(PATH_PURCHASE)
            uriBuilder.appendQueryParameter("resultCode", "0")
            return uriBuilder.build().also { Log.i(TAG, it.toString()) }
        }

    /**
     * The purchase constant is used as the authority, giving
     * nmiap<gameCode>://purchase?storeType=…&…&pMode=WV&callbackUri=app.event.manager/purchase.
     */
    private fun getPurchaseUri(trackingId: String?, productCode: String?): Uri {
        val uriBuilder = Uri.Builder()
        uriBuilder.scheme(SCHEME_IAP)
        uriBuilder.authority(PATH_PURCHASE)
        val config = ConfigurationImpl.getInstance()
        uriBuilder.appendQueryParameter("storeType", config.market)
        uriBuilder.appendQueryParameter("gameCode", config.gameCode)
        uriBuilder.appendQueryParameter("productCode", productCode)
        uriBuilder.appendQueryParameter("playerId", SessionImpl.getInstance().playerID)
        uriBuilder.appendQueryParameter("trackingId", trackingId)
        uriBuilder.appendQueryParameter("pMode", "WV")
        uriBuilder.appendQueryParameter("callbackUri", "$HOST_APP_EVENT/$PATH_PURCHASE")
        // Each cached key becomes its own query parameter, after the fixed ones. A key that
        // repeats a fixed name appears twice in the query.
        NetworkExtensionCache.getInstance().keySet()?.forEach {
            uriBuilder.appendQueryParameter(
                it,
                NetworkExtensionCache.getInstance()[it]
            )
        }
        val worldId: String? = SessionImpl.getInstance().world
        // worldId is appended only for a non-empty world, so the parameter is absent rather than
        // blank.
        if (!worldId.isNullOrEmpty()) {
            uriBuilder.appendQueryParameter("worldId", worldId)
        }
        return uriBuilder.build().also { Log.i(TAG, it.toString()) }
    }

    fun getCallbackUri(kitName: String): Uri =
        Uri.Builder()
            .scheme(SCHEME)
            .authority(kitName)
            .path("callback")
            .build().also { Log.i(TAG, it.toString()) }

    fun getCloseUri(kitName: String, closeId: String?): Uri {
        val uriBuilder = Uri.Builder().scheme(SCHEME).authority(kitName).path("close")
        // A null closeId becomes an empty value, so the closeId parameter is always present.
        uriBuilder.appendQueryParameter("closeId", closeId ?: "")
        return uriBuilder.build().also { Log.i(TAG, it.toString()) }
    }

    /**
     * A null url becomes an empty Uri rather than failing here.
     */
    fun startDeepLink(context: Context?, url: String?) =
        startDeepLink(context, Uri.parse(url ?: ""))

    fun startDeepLink(context: Context?, uri: Uri) {
        if (context == null) {
            Log.w(TAG, "context is null")
            return
        }

        Log.v(TAG, "deeplink : $uri")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Starting an activity from a non-Activity context requires NEW_TASK.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Any failure, including no matching app, is only printed. Callers get no signal that
        // nothing opened.
        try {
            context.startActivity(intent)
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Returns true on every path, including a missing url. The run and purchase handlers follow
     * the same rule.
     */
    fun startShowDeepLink(activity: Activity, uri: Uri): Boolean {
        val url = uri.getQueryParameter("url")
        Log.d(TAG, "/$PATH_SHOW url:loadUrl")
        if (url.isNullOrEmpty()) {
            Log.d(TAG, "/$PATH_SHOW url is null or empty")
            return true
        }
        startDeepLink(activity, url)
        return true
    }

    fun startRunDeepLink(activity: Activity, gameCode: String?): Boolean {
        Log.d(TAG, "/$PATH_RUN gameCode:$gameCode")
        if (gameCode.isNullOrEmpty()) {
            Log.d(TAG, "/$PATH_RUN gameCode is null or empty")
            return true
        }

        DialogUtility.showRunorInstallGame(
            activity,
            SessionImpl.getInstance().getUrl("gameInfoUrl"),
            gameCode,
            0,
            null
        )

        return true
    }

    /**
     * The incoming link only supplies productCode. Store, player, tracking and world details are
     * added by getPurchaseUri.
     */
    fun startPurchaseDeepLink(activity: Activity, uri: Uri, trackingId: String): Boolean {
        val productCode = uri.getQueryParameter("productCode")
        if (productCode.isNullOrEmpty()) {
            Log.d(TAG, "/$PATH_PURCHASE productCode is null or empty")
            return true
        }

        startDeepLink(activity, getPurchaseUri(trackingId, productCode))
        return true
    }

    fun startRewardDeepLink(activity: Activity, uri: Uri, webView: WebView?) {
        // The rewarded broadcast goes out before the callback check, so it is sent even when the
        // link has no callback.
        WebViewBroadcast.send(activity.applicationContext, WebViewBroadcast.ACTION_CALL_ON_REWARDED)

        val callback = uri.getQueryParameter("callback")
        // The callback name is put into the script as given and called with no arguments.
        if (!callback.isNullOrEmpty()) webView?.loadUrl("javascript:$callback()")
    }

    fun startCopyDeepLink(context: Context?, uri: Uri) {
        val copyText = uri.getQueryParameter("text")
        Log.v("copyText", copyText)

        // An empty or missing text leaves the clipboard unchanged.
        if (copyText.isNullOrEmpty()) {
            Log.w(TAG, "copyText is null or empty")
            return
        }

        (context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.setPrimaryClip(
            ClipData.newPlainText("simple text", copyText)
        )
    }

    fun startPasteDeepLink(context: Context, webView: WebView?, pasteCallback: String?) {
        val clipData = Utils.getClipData(context)
        Log.v("clipData", clipData)

        // Inside run, isNullOrEmpty applies to pasteCallback, the receiver. No script is loaded
        // unless both the callback and the clipboard text are non-empty.
        pasteCallback.run {
            if (!isNullOrEmpty()) {
                if (!clipData.isNullOrEmpty()) {
                    // Clipboard text is passed as a quoted and escaped JS string literal
                    webView?.loadUrl("javascript:$pasteCallback(${JSONObject.quote(clipData)})")
                } else {
                    Log.w(TAG, "clipData is null or empty")
                }
            } else {
                Log.d(TAG, "callback is null or empty")
            }
        }
    }

    fun startAppEventDeepLink(activity: Activity, uri: Uri) {
        startDeepLink(activity, uri)
        // The close request runs right after the launch attempt with RESULT_OK, even if the launch
        // failed, because startDeepLink swallows errors.
        WebViewBroadcast.requestClose(WebViewResult.RESULT_OK, null)
    }

    fun startOtherKitDeepLink(
        activity: Activity,
        uri: Uri,
        closeKitName: String,
        callbackKitName: String,
        trackingId: String
    ) {
        // Adds the names of the kit to close and the kit to call back to the incoming link, plus
        // the tracking id as closeId. The target kit can then build the matching getCloseUri and
        // getCallbackUri links.
        startDeepLink(activity, uri.buildUpon()
            .appendQueryParameter("close", closeKitName)
            .appendQueryParameter("closeId", trackingId)
            .appendQueryParameter("callback", callbackKitName)
            .build()
        )
    }

    fun startIntentDeepLink(activity: Activity, uri: Uri, webView: WebView?) {
        var intent: Intent? = null
        try {
            // Parses the intent:…#Intent;…;end form into an Intent, including its package and
            // extras.
            intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            // BROWSABLE and clearing component and selector mean the intent resolves only through
            // intent filters that accept browsable links, never a named component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            activity.startActivity(intent)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        } catch (e: ActivityNotFoundException) {
            // No app handles the intent: try the browser fallback URL, then the store page
            val backUrl = intent?.getStringExtra("browser_fallback_url")
            if (!backUrl.isNullOrEmpty()) {
                webView?.loadUrl(backUrl)
                return
            }
            val packageName = intent?.`package`
            if (!packageName.isNullOrEmpty()) {
                startDeepLink(
                    activity,
                    "$SCHEME_MARKET://details?id=$packageName"
                )
            }
        }
    }
}

/*
 * Reports a WebView's page events to its BaseWebViewController and decides which link clicks the
 * page may load itself. onPageStarted clears a per-page error flag, onReceivedError sets it for
 * main-frame failures, and onPageFinished hands the controller the page together with that flag.
 * Both shouldOverrideUrlLoading overloads end in shouldOverrideUri. It returns false to let the
 * WebView load the link, or true once a deep-link starter has taken it.
 */
package com.zalvovan.uiview.internal.webkit

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zalvovan.Log
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil

/**
 * Passes page events to the controller. Links of the game's scheme, intent:// and market:// go to
 * WebViewDeepLinkUtil; any other link loads in the page.
 */
class NMWebViewClient(private val controller: BaseWebViewController) : WebViewClient() {

    /**
     * True once the current page's main frame failed to load, so the controller can tell a failed
     * page from one that loaded.
     */
    private var isError = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Reset on every start, so an error from the previous page does not mark the new one as
        // failed.
        isError = false
        controller.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        controller.onPageFinished(view, url, isError)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // A failed image or script does not count: the page is still reported as loaded. A null
        // request also counts as not the main frame.
        if (request?.isForMainFrame == true) {
            isError = true
        }
    }

    /**
     * Older callback that gets a string. A null URL is parsed as an empty string instead of being
     * passed on.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        shouldOverrideUri(view, Uri.parse(url ?: ""))

    /**
     * A null request or URL returns false, so the WebView handles the load itself.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        request?.url?.let { shouldOverrideUri(view, it) } ?: false

    /**
     * Schemes are compared ignoring case, hosts exactly. intent and market are tested first, and
     * the host is read only for the game's own scheme.
     */
    private fun shouldOverrideUri(view: WebView?, uri: Uri): Boolean {
        val activity = controller.activity
        val scheme = uri.scheme
        with(WebViewDeepLinkUtil) {
            when {
                scheme.equals(SCHEME_INTENT, true) -> startIntentDeepLink(activity, uri, view)
                scheme.equals(SCHEME_MARKET, true) -> startDeepLink(activity, uri)
                // Any other scheme, such as https, returns false so the page loads it normally.
                !scheme.equals(SCHEME, true) -> return false
                uri.host == HOST_CURRENT_KIT -> startCurrentKitDeepLink(activity, uri, view)
                uri.host == HOST_APP_EVENT -> startAppEventDeepLink(activity, uri)
                else -> startOtherKitDeepLink(
                    activity, uri, controller.contentName, controller.callbackKitName, controller.trackingId
                )
            }
        }
        // Every branch that did not return false ends here. That includes an unknown path under
        // the current kit, which only logs, so it is still kept from loading.
        return true
    }

    /**
     * nm<gameCode>://nmwebview/<path>: links that this view answers itself.
     */
    private fun startCurrentKitDeepLink(activity: Activity, uri: Uri, view: WebView?) {
        // Paths are tested in order and the first match wins. A null result from matches counts as
        // no match.
        val path = uri.path
        with(WebViewDeepLinkUtil) {
            when {
                matches(path, PATH_REWARD) == true -> startRewardDeepLink(activity, uri, view)
                matches(path, PATH_COPY) == true -> startCopyDeepLink(activity, uri)
                // The "callback" query parameter is passed as is and is null when the link lacks
                // it.
                matches(path, PATH_PASTE) == true -> startPasteDeepLink(activity, view, uri.getQueryParameter("callback"))
                matches(path, PATH_SHOW) == true -> startShowDeepLink(activity, uri)
                matches(path, PATH_RUN) == true -> startRunDeepLink(activity, uri.getQueryParameter("gameCode"))
                matches(path, PATH_PURCHASE) == true -> startPurchaseDeepLink(activity, uri, controller.trackingId)
                else -> Log.w(TAG, "undefined path : $uri")
            }
        }
    }

    companion object {
        /**
         * Log tag taken from the class's full name.
         */
        private val TAG = NMWebViewClient::class.java.name
    }
}

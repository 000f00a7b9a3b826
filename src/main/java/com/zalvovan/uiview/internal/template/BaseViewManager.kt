package com.zalvovan.uiview.internal.template

import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView

import com.zalvovan.uiview.WebViewConfig

import org.json.JSONObject

/**
 * The views of a web-view dialog, as the config asks for them.
 */
abstract class BaseViewManager(
    protected val controller: BaseWebViewController,
    protected val config: WebViewConfig.Value
) {
    abstract val contentView: View
    abstract val webView: WebView?
    /** Holds the web view; a full-screen video is added to it. */
    abstract val mainFrame: ViewGroup?
    abstract val titleText: TextView?
    abstract val progressBar: ProgressBar?

    val cutoutManager by lazy { CutoutManager() }

    /**
     * @return true when contentView was rebuilt and must be set again
     */
    abstract fun onConfigurationChanged(newConfig: Configuration): Boolean
    abstract fun onKeyboardVisibilityChanged(visible: Boolean)
    abstract fun setProgressBarVisible(visible: Boolean)
    abstract fun syncFloatingBack()
    abstract fun syncControllerBarBackForward()
    /**
     * @param showRefresh true once a page finished loading, false while one loads
     */
    abstract fun toggleRefreshStop(showRefresh: Boolean)
    abstract fun setErrorViewVisible(visible: Boolean)

    inner class CutoutManager {
        /**
         * Dispatches a "cutoutinfo" event to the page whose detail holds the display cutout's safe
         * insets in CSS pixels ({left, top, right, bottom}, all 0 without a cutout).
         */
        fun sendCutoutInfoToWeb() {
            val view = webView ?: return
            val cutout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) view.rootWindowInsets?.displayCutout else null
            val density = view.resources.displayMetrics.density
            val info = JSONObject()
                .put("left", ((cutout?.safeInsetLeft ?: 0) / density).toInt())
                .put("top", ((cutout?.safeInsetTop ?: 0) / density).toInt())
                .put("right", ((cutout?.safeInsetRight ?: 0) / density).toInt())
                .put("bottom", ((cutout?.safeInsetBottom ?: 0) / density).toInt())
            view.evaluateJavascript("window.dispatchEvent(new CustomEvent('cutoutinfo', {detail: $info}));", null)
        }
    }
}

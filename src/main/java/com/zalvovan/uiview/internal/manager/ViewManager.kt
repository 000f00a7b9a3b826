/*
 * Builds the dialog's views once, first in field order and then in init, and keeps them in step
 * with the page through the BaseViewManager calls the controller makes. Two flags carry state
 * between those calls. keyboardVisible is set by onKeyboardVisibilityChanged and read by
 * syncFloatingBack. loading is set by toggleRefreshStop and read when the refresh/stop button is
 * tapped. An optional part exists only when its config flag is on: titleText is then null and its
 * bars are never added. Sizes are written in dp and turned into pixels with the screen density.
 */
package com.zalvovan.uiview.internal.manager

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.webkit.NMWebView

/**
 * The default views, built in code:
 *
 * - a title bar (useTitleBar): the page title and a close button
 * - the main frame: the web view, the error view, the progress bar (useProgressBar) and a floating
 *   back button (useFloatingBackButton) shown while the page has history
 * - a controller bar (useControllerBar): back, forward and refresh/stop
 * - a "Do not show today" button (useNotShowToday)
 *
 * With useDim the views sit in a stroked frame inside the dimmed window, otherwise they fill it.
 * Buttons and views carry the TAG_* tags.
 */
internal class ViewManager(controller: BaseWebViewController, config: WebViewConfig.Value)
    : BaseViewManager(controller, config) {

    /**
     * Every view here is created with the controller's activity.
     */
    private val context: Context = controller.activity
    private var keyboardVisible = false
    private var loading = false

    override val webView = NMWebView(context)

    /**
     * Null without a title bar, so anything reading titleText must allow for no title view.
     */
    override val titleText: TextView? = if (config.useTitleBar) {
        TextView(context).apply {
            tag = TAG_TITLE
            setTextColor(Color.WHITE)
            setSingleLine()
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(12), 0, dp(12), 0)
        }
    } else null

    /**
     * A max of 100 matches the WebView progress values of 0 to 100. The bar stays hidden until
     * setProgressBarVisible shows it.
     */
    override val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
        tag = TAG_PROGRESS
        max = 100
        visibility = View.GONE
    }

    private val errorView = TextView(context).apply {
        tag = TAG_ERROR
        text = "The page could not be loaded.\nTap to retry."
        gravity = Gravity.CENTER
        visibility = View.GONE
        // Tapping the error text reloads the current page. setErrorViewVisible is what hides it
        // again.
        setOnClickListener { webView.reload() }
    }

    /**
     * Starts hidden. syncFloatingBack shows it only when the config allows it, the keyboard is
     * down and the page has history.
     */
    private val floatingBack = button("<", TAG_FLOATING_BACK) { webView.goBack() }.apply {
        visibility = View.GONE
    }

    /**
     * A FrameLayout draws later children above earlier ones, so the error text, progress bar and
     * floating back button sit over the web view.
     */
    override val mainFrame = FrameLayout(context).apply {
        addView(webView, MATCH_PARENT, MATCH_PARENT)
        addView(errorView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        addView(progressBar, FrameLayout.LayoutParams(MATCH_PARENT, dp(4), Gravity.TOP))
        addView(floatingBack, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM or Gravity.START)
            .apply { setMargins(dp(12), dp(12), dp(12), dp(12)) })
    }

    private val backButton = button("<", TAG_BACK) { webView.goBack() }
    private val forwardButton = button(">", TAG_FORWARD) { webView.goForward() }
    /**
     * One button serves both actions: the loading flag from toggleRefreshStop picks stop while a
     * page loads and reload otherwise.
     */
    private val refreshStopButton = button(TEXT_REFRESH, TAG_REFRESH_STOP) {
        if (loading) webView.stopLoading() else webView.reload()
    }

    /** Bars under the main frame, hidden while the keyboard is up. */
    private val bottomBars = ArrayList<View>()

    /**
     * Assigned once at the end of init, after the inner frame is built.
     */
    override val contentView: View

    init {
        val frame = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                // With useDim, a 2 dp stroke is drawn round the frame. The matching 2 dp padding
                // keeps the children off it.
                if (config.useDim) setStroke(dp(2), config.strokeColor)
            }
            if (config.useDim) setPadding(dp(2), dp(2), dp(2), dp(2))
            // The title takes all width the close button leaves (weight 1). Closing passes no
            // result to the controller.
            titleText?.let {
                addView(LinearLayout(context).apply {
                    setBackgroundColor(config.strokeColor)
                    addView(it, LinearLayout.LayoutParams(0, MATCH_PARENT, 1f))
                    addView(button("X", TAG_CLOSE) { controller.close(null) })
                }, MATCH_PARENT, WRAP_CONTENT)
            }
            // Height 0 with weight 1 lets the main frame take whatever height the title bar and
            // bottom bars leave.
            addView(mainFrame, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
            if (config.useControllerBar) {
                addBottomBar(LinearLayout(context).apply {
                    listOf(backButton, forwardButton, refreshStopButton).forEach {
                        addView(it, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
                    }
                })
            }
            if (config.useNotShowToday) {
                addBottomBar(button(TEXT_NOT_SHOW_TODAY, TAG_NOT_SHOW_TODAY) { controller.doNotShowToday() })
            }
        }
        contentView = FrameLayout(context).apply {
            // This padding lets the dimmed window show round the frame. For example, at density
            // 2.0 that is 32 px on each side.
            if (config.useDim) setPadding(dp(16), dp(16), dp(16), dp(16))
            addView(frame, MATCH_PARENT, MATCH_PARENT)
        }
        // A new web view has no history, so back and forward start disabled.
        syncControllerBarBackForward()
    }

    /** The views follow the new size by themselves. */
    override fun onConfigurationChanged(newConfig: Configuration) = false

    override fun onKeyboardVisibilityChanged(visible: Boolean) {
        keyboardVisible = visible
        // Bottom bars are hidden while the keyboard is up so the page keeps the room above it.
        bottomBars.forEach { it.visibility = if (visible) View.GONE else View.VISIBLE }
        syncFloatingBack()
    }

    override fun setProgressBarVisible(visible: Boolean) {
        progressBar.visibility = if (visible && config.useProgressBar) View.VISIBLE else View.GONE
    }

    override fun syncFloatingBack() {
        // For example, with history and the config on, an open keyboard still hides the button
        // until it goes.
        val show = config.useFloatingBackButton && !keyboardVisible && webView.canGoBack()
        floatingBack.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun syncControllerBarBackForward() {
        backButton.isEnabled = webView.canGoBack()
        forwardButton.isEnabled = webView.canGoForward()
    }

    override fun toggleRefreshStop(showRefresh: Boolean) {
        // The label shows the action that a tap will take: Stop while loading, Refresh once done.
        loading = !showRefresh
        refreshStopButton.text = if (showRefresh) TEXT_REFRESH else TEXT_STOP
    }

    override fun setErrorViewVisible(visible: Boolean) {
        errorView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Records the bar so onKeyboardVisibilityChanged can hide and show it.
     */
    private fun LinearLayout.addBottomBar(bar: View) {
        bottomBars.add(bar)
        addView(bar, MATCH_PARENT, WRAP_CONTENT)
    }

    private fun button(text: String, tag: String, onClick: () -> Unit) = Button(context).apply {
        this.text = text
        this.tag = tag
        // Keeps labels such as "Do not show today" as written instead of upper-cased.
        isAllCaps = false
        setOnClickListener { onClick() }
    }

    /**
     * toInt drops the fraction: dp(12) at density 2.625 is 31.5, so 31 px.
     */
    private fun dp(value: Int) = (value * context.resources.displayMetrics.density).toInt()

    companion object {
        const val TAG_TITLE = "title"
        const val TAG_CLOSE = "close"
        const val TAG_PROGRESS = "progress"
        const val TAG_ERROR = "error"
        const val TAG_FLOATING_BACK = "floatingBack"
        const val TAG_BACK = "back"
        const val TAG_FORWARD = "forward"
        const val TAG_REFRESH_STOP = "refreshStop"
        const val TAG_NOT_SHOW_TODAY = "notShowToday"

        const val TEXT_NOT_SHOW_TODAY = "Do not show today"
        private const val TEXT_REFRESH = "Refresh"
        private const val TEXT_STOP = "Stop"
    }
}

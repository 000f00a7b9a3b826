package com.zalvovan.uiview

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.zalvovan.Log
import com.zalvovan.core.ActivityManager
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.WebViewDialog
import com.zalvovan.uiview.internal.util.WebViewBroadcast

/**
 * Shows one Contents in a WebViewDialog: WebView.contents(c).listener(l).show().
 */
class WebView private constructor(private val contents: Contents) {

    private var listener: OnWebViewEventListener? = null

    fun listener(listener: OnWebViewEventListener?): WebView = apply { this.listener = listener }

    fun show() {
        val listener = listener ?: OnWebViewEventListener { _, _ -> }
        val activity = ActivityManager.getInstance().activity
        if (activity == null) {
            fail(listener, WebViewResult.ERROR_CODE_NOT_CREATE_SESSION)
            return
        }
        // A contents from a deep link opens over the view whose page sent it.
        if (WebViewDialog.isShowing() && !contents.fromDeepLinkInternal) {
            fail(listener, WebViewResult.ERROR_CODE_ALREADY_SHOWING)
            return
        }
        contents.loadUrl(activity, listener) { open(activity, listener) }
    }

    private fun fail(listener: OnWebViewEventListener, errorCode: Int) {
        val result = WebViewResult.create(errorCode, contents.globalInternal.contentsCodeInternal,
            fromDeepLink = contents.fromDeepLinkInternal)
        Log.w(TAG, result.message)
        listener.onEvent(WebViewState.FAILED, result)
    }

    private fun open(activity: Activity, listener: OnWebViewEventListener) {
        val config = (contents.forcedConfigInternal ?: contents.defaultConfigInternal).build()
        var closed = false
        var handedOver = false
        val dialog = contents.globalInternal.getDialogInternal(activity, contents, { state, result ->
            if (state == WebViewState.CLOSED) closed = true
            listener.onEvent(state, result)
        }, config)

        // A close aimed at this view without a result is its own /close deep link, or that of a
        // view opened from this one, whose /callback deep link reports CLOSED when it closes.
        val closeWatcher = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val extras = intent?.extras ?: return
                if (extras.getString(WebViewBroadcast.EXTRA_ACTION) == WebViewBroadcast.ACTION_CLOSE
                    && extras.getString(WebViewBroadcast.EXTRA_CLOSE_ID) == contents.trackingIdInternal
                    && !extras.containsKey(WebViewBroadcast.EXTRA_RESULT_CODE)) {
                    handedOver = true
                }
            }
        }
        WebViewBroadcast.registerReceiver(activity, closeWatcher)
        // Back, the close button, "do not show today" and the /close deep link close without a
        // result, which the dialog does not report, so the end of the view is reported here once,
        // unless a view opened from this one still shows; then deep links no longer reach it.
        dialog.setOnDismissListener {
            WebViewBroadcast.unregisterReceiver(activity, closeWatcher)
            if (!handedOver || !WebViewDialog.isShowing()) {
                if (WebViewPlugin.onDeepLinkListener === listener) WebViewPlugin.onDeepLinkListener = null
                if (!closed) listener.onEvent(WebViewState.CLOSED, WebViewResult.RESULT_OK)
            }
        }

        dialog.show()
        if (!contents.fromDeepLinkInternal) {
            WebViewPlugin.onDeepLinkListener = listener
        }
        listener.onEvent(WebViewState.OPENED, WebViewResult.RESULT_OK)
        contents.onOpenedInternal(activity)
    }

    companion object {
        private val TAG = WebView::class.java.name

        @JvmStatic
        fun contents(contents: Contents) = WebView(contents)
    }
}

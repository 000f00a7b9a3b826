/*
 * Keeps state between the web view's callbacks. The full-screen view and its callback are set in
 * onShowCustomView and cleared in onHideCustomView. The pending file-path callback is set in
 * onShowFileChooser and answered in onActivityResult. For the page to get its files, the chooser's
 * result must be routed here through the web view's onActivityResult.
 */
package com.zalvovan.uiview.internal.webkit

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.zalvovan.uiview.internal.template.BaseWebViewController

/**
 * Passes progress, title and full-screen video to the controller, and runs the page's file
 * chooser through the activity; its result comes back through NMWebView.onActivityResult.
 */
class NMWebChromeClient(private val controller: BaseWebViewController) : WebChromeClient() {

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    val isFullScreen: Boolean
        get() = customView != null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        controller.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        controller.onReceivedTitle(view, title)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        // A second full-screen request while one is shown is refused at once by telling its
        // callback the view is hidden.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        customView = view
        customViewCallback = callback
        controller.addFullScreenView(view, callback)
    }

    override fun onHideCustomView() {
        (customView?.parent as? ViewGroup)?.removeView(customView)
        customViewCallback?.onCustomViewHidden()
        customView = null
        customViewCallback = null
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Without params or an intent, false is returned and the callback is not kept.
        val intent = fileChooserParams?.createIntent() ?: return false
        // Only one chooser at a time: an unanswered one is answered with nothing.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        return try {
            controller.activity.startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER)
            true
        } catch (e: ActivityNotFoundException) {
            // No activity handles the intent, so the callback is dropped and the page is told no
            // chooser opened.
            this.filePathCallback = null
            false
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results of other requests pass through untouched.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) return
        // A cancelled pick reaches the page as null.
        filePathCallback?.onReceiveValue(FileChooserParams.parseResult(resultCode, intent))
        // Cleared so that the same callback is never answered twice.
        filePathCallback = null
    }

    companion object {
        /**
         * Tells the chooser's result apart from the activity's other results.
         */
        const val REQUEST_CODE_FILE_CHOOSER = 0x4E4D
    }
}

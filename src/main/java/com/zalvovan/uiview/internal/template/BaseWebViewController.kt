package com.zalvovan.uiview.internal.template

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.zalvovan.uiview.WebViewResult

/**
 * What the view manager and the web clients reach of the view that hosts them.
 */
interface BaseWebViewController {
    val activity: Activity
    /** contentsName of the contents: the host of its deep links. */
    val contentName: String
    /** The kit that a view opened from this one calls back when it closes. */
    val callbackKitName: String
    val trackingId: String
    val userData: HashMap<String, String>

    fun close(onClosedResult: WebViewResult?)
    fun doNotShowToday()

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onPageFinished(view: WebView?, url: String?, isError: Boolean)
    fun onReceivedTitle(view: WebView?, title: String?)
    fun addFullScreenView(fullScreenView: View?, callback: WebChromeClient.CustomViewCallback?)
    fun onProgressChanged(view: WebView?, newProgress: Int)
}

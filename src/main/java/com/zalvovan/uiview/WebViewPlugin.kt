/*
 * Runs an init block on first access that passes eleven contents classes through
 * Contents.getGlobalContentsPair and registerContents, then exposes @JvmStatic entry points for
 * Java callers such as SessionImpl. Each lifecycle method calls sendWithMethodName with the
 * application context and, where the call has arguments, a Bundle of them. Deep links go to
 * Contents.onDeepLink. onDeepLinkListener is set by WebView.open for each view not opened from a
 * deep link, and is cleared only when that same listener's view is dismissed.
 */
package com.zalvovan.uiview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle

import com.zalvovan.core.ActivityManager
import com.zalvovan.uiview.contents.ChinaRNAuth
import com.zalvovan.uiview.contents.CommonWebView
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.contents.Coupon
import com.zalvovan.uiview.contents.CustomerSupport
import com.zalvovan.uiview.contents.Exit
import com.zalvovan.uiview.contents.Forum
import com.zalvovan.uiview.contents.GameGuide
import com.zalvovan.uiview.contents.GameReview
import com.zalvovan.uiview.contents.Notice
import com.zalvovan.uiview.contents.Promotion
import com.zalvovan.uiview.contents.TermsOfService
import com.zalvovan.uiview.internal.util.WebViewBroadcast

/**
 * The session's entry into the kit: activity lifecycle calls go to the open views as
 * WebViewBroadcast actions named after the calling method, and deep links go to the Globals.
 */
object WebViewPlugin {

    /**
     * Listener of the last view the app opened; the /callback deep link reports CLOSED to it.
     */
    @JvmStatic
    var onDeepLinkListener: OnWebViewEventListener? = null

    /**
     * Read from ActivityManager on each use, so it may be null, and it is passed on unchanged.
     */
    private val applicationContext: Context?
        get() = ActivityManager.getInstance().applicationContext

    /**
     * An object's init runs once when it is first loaded, so the contents are registered before
     * any method here runs.
     */
    init {
        // The explicit imports above are the contents classes, not this package's view codes.
        listOf(CommonWebView::class, Coupon::class, Notice::class, CustomerSupport::class, GameReview::class,
            Exit::class, TermsOfService::class, GameGuide::class, Forum::class, Promotion::class, ChinaRNAuth::class)
            .forEach {
                // Each pair is a contents class and its global, registered together.
                val (contentsCls, global) = Contents.getGlobalContentsPair(it)
                Contents.registerContents(contentsCls, global)
            }
    }

    /**
     * onResume, onPause, onStop and onDestroy send no extras; only the method name tells them
     * apart.
     */
    @JvmStatic
    fun onResume() = WebViewBroadcast.sendWithMethodName(applicationContext)

    @JvmStatic
    fun onPause() = WebViewBroadcast.sendWithMethodName(applicationContext)

    @JvmStatic
    fun onStop() = WebViewBroadcast.sendWithMethodName(applicationContext)

    @JvmStatic
    fun onDestroy() = WebViewBroadcast.sendWithMethodName(applicationContext)

    @JvmStatic
    fun onConfigurationChanged(newConfig: Configuration) =
        WebViewBroadcast.sendWithMethodName(applicationContext, Bundle().apply {
            // Only the orientation of the new Configuration is forwarded.
            putInt(WebViewBroadcast.EXTRA_ORIENTATION, newConfig.orientation)
        })

    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        WebViewBroadcast.sendWithMethodName(applicationContext, Bundle().apply {
            putInt(WebViewBroadcast.EXTRA_REQUEST_CODE, requestCode)
            putInt(WebViewBroadcast.EXTRA_RESULT_CODE, resultCode)
            // A null data intent puts null for both the data string and the extras.
            putString(WebViewBroadcast.EXTRA_DATA, data?.dataString)
            putBundle(WebViewBroadcast.EXTRA_EXTRAS, data?.extras)
        })

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        WebViewBroadcast.sendWithMethodName(applicationContext, Bundle().apply {
            putInt(WebViewBroadcast.EXTRA_REQUEST_CODE, requestCode)
            putStringArray(WebViewBroadcast.EXTRA_PERMISSIONS, permissions)
            putIntArray(WebViewBroadcast.EXTRA_GRANT_RESULTS, grantResults)
        })

    /**
     * Both arguments may be null and are passed on unchanged.
     */
    @JvmStatic
    fun onDeepLink(activity: Activity?, uri: Uri?) = Contents.onDeepLink(activity, uri)
}

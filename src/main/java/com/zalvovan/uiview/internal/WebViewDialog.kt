/*
 * Shows a web page in a full-screen dialog over an activity, tying a Contents object's view
 * manager, web clients and broadcast handling to one controller. Construction sets up the window,
 * immersive and cutout modes and session cookies; onCreate then builds the view, registers the
 * broadcast receiver, the forced resize listener and the keyboard listener, and loads the URL. The
 * page callbacks drive the view manager's progress, navigation, error and title controls.
 * Lifecycle and close requests arrive as broadcasts and map onto show, hide, close or WebView
 * calls, and dismiss undoes what onCreate registered. A companion list of tracking ids backs
 * isShowing.
 */
package com.zalvovan.uiview.internal

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.zalvovan.Log
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.WebViewState
import com.zalvovan.uiview.contents.Contents
import com.zalvovan.uiview.internal.manager.KeyboardManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.CookieUtil
import com.zalvovan.uiview.internal.util.ViewUtil
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.uiview.internal.webkit.NMWebView

/**
 * Both web clients are handed this dialog as their controller in onCreate, so page events come
 * back through the overrides below.
 */
open class WebViewDialog(final override val activity: Activity,
                             val contents: Contents,
                             private val listener: OnWebViewEventListener,
                             private val config: WebViewConfig.Value)
    : Dialog(activity, THEME), BaseWebViewController {

    /**
     * Built on first access, which in normal flow is setContentView in onCreate;
     * onConfigurationChanged may swap in a new contentView from the same manager.
     */
    protected val viewManager: BaseViewManager by lazy {
        contents.getViewManagerInternal(this, config)
    }
    private val keyboardManager: KeyboardManager by lazy { KeyboardManager(this) }
    /**
     * Lazy so the same receiver instance is registered in onCreate and unregistered in dismiss; a
     * new instance could not be unregistered.
     */
    private val receiver: BroadcastReceiver by lazy { getBroadcastReceiver() }
    /**
     * Holds whatever applyForcedAdjustResize or applyForcedAdjustNothing returned, so dismiss can
     * hand it back to releaseForcedAdjustSize.
     */
    private var adjustSizeListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    final override val contentName: String
    final override val callbackKitName: String
    final override val trackingId: String
    final override val userData: HashMap<String, String>
    /**
     * Read before the dialog changes anything; it forces immersive mode on the dialog here and
     * stops dismiss from turning immersive mode off on an activity that already had it.
     */
    private var activityImmersiveMode: Boolean

    init {
        contentName = contents.globalInternal.contentsNameInternal
        // An empty or null callbackKitName falls back to the contents name.
        callbackKitName = contents.callbackKitName?.takeIf { it.isNotEmpty() } ?: contents.globalInternal.contentsNameInternal
        trackingId = contents.trackingIdInternal
        userData = config.userData
        setOwnerActivity(activity)
        activityImmersiveMode = ViewUtil.isImmersiveMode(activity.window)

        // requestFeature has to run before any content is set, which is why this is in init and
        // not after setContentView in onCreate.
        window?.run {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#b3000000")))
            // The same adjustResizeInternal flag picks the forced adjust helper in onCreate, so
            // the two stay consistent.
            setSoftInputMode(if (contents.adjustResizeInternal)
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            else
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }

        // Immersive if the config asks for it or the activity is already immersive, so the dialog
        // does not bring back system bars the activity hid.
        if (config.useImmersiveSticky == WebViewConfig.ImmersiveMode.USE || activityImmersiveMode) {
            ViewUtil.setImmersiveMode(this, true)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Copies the activity's cutout mode so the dialog lays out around a display cutout the
            // same way the activity does.
            window?.attributes?.layoutInDisplayCutoutMode = activity.window.attributes.layoutInDisplayCutoutMode
        }

        // Cookies are written here, before onCreate issues the first load.
        val cookies = SessionImpl.getInstance().commonCookies
        CookieUtil.setZalvovanCookies(activity, cookies)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")

        // One entry per onCreate; two dialogs with the same tracking id add two entries, and
        // isShowing stays true until both are dismissed.
        showingDialogIds.add(trackingId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            if (activity.packageName != processName && !dataDirectorySuffixSet) {
                // Only in a non-main process, and only once. WebView allows this only before any
                // WebView exists in the process, so it must come before setContentView creates one.
                WebView.setDataDirectorySuffix(processName ?: "")
                dataDirectorySuffixSet = true
            }
        }

        // Content is set after super.onCreate; the receiver is registered only once the view and
        // WebView exist, so broadcast handlers act on them.
        super.onCreate(savedInstanceState)
        setContentView(viewManager.contentView)
        WebViewBroadcast.registerReceiver(activity, receiver)
        // Kept for dismiss, which must release the exact listener installed here.
        adjustSizeListener = if (contents.adjustResizeInternal) {
            ViewUtil.applyForcedAdjustResize(this)
        } else {
            ViewUtil.applyForcedAdjustNothing(this)
        }
        viewManager.webView?.run {
            webViewClient = contents.getWebViewClientInternal(this@WebViewDialog)
            webChromeClient = contents.getWebChromeClientInternal(this@WebViewDialog)
        }
        // Checked after init may have turned on immersive mode, so the keyboard manager keeps that
        // mode while the keyboard shows; visibility changes go to the view manager.
        keyboardManager.apply {
            if (ViewUtil.isImmersiveMode(window)) {
                setKeepImmersiveMode(true)
            }
            register {
                Log.d(TAG, "keyboard : $it")
                viewManager.onKeyboardVisibilityChanged(it)
            }
        }
        Log.d(TAG, "WebViewDialog url : ${contents.urlInternal}")
        // A POST is sent when post data is present, otherwise a plain load; a null URL is passed
        // on as an empty string.
        if (contents.postDataInternal == null) {
            viewManager.webView?.loadUrl(contents.urlInternal ?: "")
        } else {
            viewManager.webView?.postUrl(contents.urlInternal ?: "", contents.postDataInternal!!)
        }
    }

    /**
     * Focus is blocked only while the window is added and cleared right after, so the shown dialog
     * still takes touch and key input.
     */
    override fun show() {
        // Not focusable while showing
        window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        super.show()
        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Not a framework override; it is reached from the configuration broadcast, and content is
     * re-set only when the view manager reports true.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        Log.d(TAG, "onConfigurationChanged")
        if (viewManager.onConfigurationChanged(newConfig)) {
            setContentView(viewManager.contentView)
        }
    }

    /**
     * Back first leaves full-screen video, then steps back in web history, and only closes the
     * dialog with a null result when neither applies.
     */
    override fun onBackPressed() {
        viewManager.webView?.run {
            if (this is NMWebView && this.isFullScreen) {
                this.onHideCustomView()
                return
            }
            if (this.canGoBack()) {
                this.goBack()
                return
            }
        }
        close(null)
    }

    /**
     * onClosedInternal may return null, in which case the listener gets no CLOSED event; the
     * dialog is dismissed either way.
     */
    override fun close(onClosedResult: WebViewResult?) {
        contents.onClosedInternal(activity, onClosedResult)?.also {
            listener.onEvent(WebViewState.CLOSED, it)
        }
        dismiss()
    }

    /**
     * Reverses the onCreate registrations; the tracking id is removed before super.dismiss, so
     * isShowing drops even if that call throws.
     */
    override fun dismiss() {
        Log.d(TAG, "dismiss")
        WebViewBroadcast.unregisterReceiver(activity, receiver)
        ViewUtil.releaseForcedAdjustSize(this, adjustSizeListener)
        keyboardManager.unregister()
        if (!activityImmersiveMode) {
            ViewUtil.setImmersiveMode(activity, false)
        }
        (viewManager.webView as? NMWebView)?.onDestroy()
        showingDialogIds.remove(trackingId)
        try { super.dismiss() } catch (e: Exception) { }
    }

    /**
     * Stores the do-not-show-today mark under the contents key, then closes with a null result.
     */
    override fun doNotShowToday() {
        WebViewPreference.with(activity, contents.globalInternal.preferenceConfigInternal).saveNotShowToday(contents.doNotShowTodayKey)
        close(null)
    }

    /**
     * Mirrors onPageFinished with the opposite progress and refresh/stop states, and resyncs back
     * and forward controls for the new page.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        viewManager.run {
            setProgressBarVisible(true)
            syncFloatingBack()
            syncControllerBarBackForward()
            toggleRefreshStop(false)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?, isError: Boolean) {
        viewManager.run {
            setProgressBarVisible(false)
            syncFloatingBack()
            syncControllerBarBackForward()
            toggleRefreshStop(true)
            setErrorViewVisible(isError)
        }
        // Cutout info is sent to the page only when the dim option is off.
        if (!config.useDim) {
            viewManager.cutoutManager.sendCutoutInfoToWeb()
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        if (title.isNullOrEmpty() || title.contains("://") || title.length > 50) {
            viewManager.titleText?.setText("")
        } else {
            viewManager.titleText?.setText(title)
        }
    }

    /**
     * The custom view callback is not kept; the full-screen view is only added to the main frame.
     */
    override fun addFullScreenView(fullScreenView: View?, callback: WebChromeClient.CustomViewCallback?) {
        viewManager.mainFrame?.addView(fullScreenView)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        viewManager.progressBar?.progress = newProgress
    }

    /**
     * Each intent is first offered to the contents handler; when it returns true the action is
     * consumed and the switch below is skipped.
     */
    private fun getBroadcastReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) {
                    Log.w(TAG, "intent is null")
                    return
                }
                intent.extras?.let {
                    Log.d(TAG, "$it")
                    val action = it.getString(WebViewBroadcast.EXTRA_ACTION) ?: ""
                    if (contents.onReceivedBroadcastInternal(activity, action, it, this@WebViewDialog, listener)) {
                        return
                    }
                    when (action) {
                        WebViewBroadcast.ACTION_CALL_ON_CLOSED -> {
                            listener.onEvent(WebViewState.CLOSED, WebViewResult.RESULT_OK)
                        }
                        WebViewBroadcast.ACTION_CALL_ON_REWARDED -> {
                            listener.onEvent(WebViewState.REWARDED, WebViewResult.RESULT_OK)
                        }
                        WebViewBroadcast.ACTION_CLOSE -> {
                            // A close request without an id closes any dialog; with an id it
                            // closes only the dialog whose tracking id matches.
                            if (it[WebViewBroadcast.EXTRA_CLOSE_ID] != null && it[WebViewBroadcast.EXTRA_CLOSE_ID] != contents.trackingIdInternal) {
                                return
                            }
                            // Int.MIN_VALUE marks a missing result code: no code gives
                            // close(null), while a code of 1 with no message gives
                            // WebViewResult(1, "", data).
                            val resultCode = it.getInt(WebViewBroadcast.EXTRA_RESULT_CODE, Int.MIN_VALUE)
                            val message = it.getString(WebViewBroadcast.EXTRA_MESSAGE)
                            val data = it.getString(WebViewBroadcast.EXTRA_DATA)
                            close(when(resultCode) {
                                Int.MIN_VALUE -> null
                                else -> WebViewResult(resultCode, message ?: "", data)
                            })
                        }
                        // Activity lifecycle is mirrored: resume shows the dialog again and
                        // resumes the WebView, pause pauses it, stop hides it, destroy closes it.
                        WebViewBroadcast.ACTION_ON_RESUME -> {
                            show()
                            viewManager.webView?.onResume()
                        }
                        WebViewBroadcast.ACTION_ON_PAUSE -> {
                            viewManager.webView?.onPause()
                        }
                        WebViewBroadcast.ACTION_ON_STOP -> {
                            hide()
                        }
                        WebViewBroadcast.ACTION_ON_DESTROY -> {
                            close(null)
                        }
                        WebViewBroadcast.ACTION_ON_CONFIGURATION_CHANGED -> {
                            // Only the orientation is carried over; every other field of the new
                            // Configuration keeps its default.
                            this@WebViewDialog.onConfigurationChanged(Configuration().apply {
                                orientation = it.getInt(WebViewBroadcast.EXTRA_ORIENTATION)
                            })
                        }
                        WebViewBroadcast.ACTION_ON_INITIALIZED_SESSION, WebViewBroadcast.ACTION_ON_SIGNED_SESSION -> {
                        }
                        WebViewBroadcast.ACTION_ON_UPDATED_SESSION -> {
                            // Not Supported
                        }
                        WebViewBroadcast.ACTION_ON_ACTIVITY_RESULT -> {
                            val requestCode = it.getInt(WebViewBroadcast.EXTRA_REQUEST_CODE)
                            val resultCode = it.getInt(WebViewBroadcast.EXTRA_RESULT_CODE)
                            val data = it.getString(WebViewBroadcast.EXTRA_DATA)
                            val extras = it.getBundle(WebViewBroadcast.EXTRA_EXTRAS)
                            // Rebuilds an Intent from the extras bundle and data string so
                            // NMWebView receives the result in the usual onActivityResult form.
                            val intent = Intent().apply {
                                putExtras(extras ?: Bundle())
                                setData(Uri.parse(data ?: ""))
                            }
                            (viewManager.webView as? NMWebView)?.onActivityResult(requestCode, resultCode, intent)
                        }
                        WebViewBroadcast.ACTION_ON_REQUEST_PERMISSIONS_RESULT -> {
                        }
                        else -> {
                            Log.w(TAG, "unknown action")
                        }
                    }
                } ?: Log.w(TAG, "extras is null")
            }
        }
    }

    companion object {
        private val TAG = WebViewDialog::class.java.name
        /**
         * Material no-action-bar theme from Lollipop on, device default before.
         */
        val THEME = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.R.style.Theme_Material_NoActionBar
        } else {
            android.R.style.Theme_DeviceDefault_NoActionBar
        }

        /**
         * Shared by every dialog in the process, from onCreate until dismiss.
         */
        private val showingDialogIds = ArrayList<String>()

        /** Set once the first dialog in a non-main process gave WebView its data directory suffix. */
        private var dataDirectorySuffixSet = false

        /**
         * True while at least one dialog between onCreate and dismiss remains in the list.
         */
        internal fun isShowing(): Boolean {
            return showingDialogIds.size > 0
        }
    }
}

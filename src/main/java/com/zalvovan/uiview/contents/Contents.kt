/*
 * Provides the base for web view contents. Each Contents subclass supplies its Global object, a
 * default config and onLoadUrl, and the module reads protected members through the internal
 * accessors. loadUrl runs onLoadUrl on the AsyncTask thread pool. It then either reports a failure
 * or stores url and postData before calling back. Every session event goes to each Global in the
 * companion map. A deep link is offered to those Globals one at a time until one returns true. A
 * /show deep link builds a Contents through getContentsForShowDeepLink and chains close, callback
 * and rewarded deep links from its events.
 */
package com.zalvovan.uiview.contents

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import com.zalvovan.Log
import com.zalvovan.core.SessionCallback
import com.zalvovan.core.SessionImpl
import com.zalvovan.uiview.OnWebViewEventListener
import com.zalvovan.uiview.WebView
import com.zalvovan.uiview.WebViewConfig
import com.zalvovan.uiview.WebViewPlugin
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.WebViewState
import com.zalvovan.uiview.internal.WebViewDialog
import com.zalvovan.uiview.internal.manager.ViewManager
import com.zalvovan.uiview.internal.template.BaseViewManager
import com.zalvovan.uiview.internal.template.BaseWebViewController
import com.zalvovan.uiview.internal.util.WebViewBroadcast
import com.zalvovan.uiview.internal.util.WebViewDeepLinkUtil
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.uiview.internal.util.WebViewUtil
import com.zalvovan.uiview.internal.webkit.NMWebChromeClient
import com.zalvovan.uiview.internal.webkit.NMWebViewClient
import java.util.Locale
import java.util.UUID
import kotlin.reflect.KClass

/**
 * 기본 컨텐츠 클래스
 * 모든 컨텐츠는 이 클래스를 상속받아야 함.
 * 컨텐츠 관리 객체로 Contents.Global을 상속받은 객체가 필요함.
 *
 */
abstract class Contents {
    /**
     * The subclass overrides this, so it is not yet set while the base class initializes; anything
     * read during construction must reach it lazily.
     */
    protected abstract val global: Global
    /**
     * These internal getters, here and below, let the module's own code read protected members
     * that otherwise only subclasses could reach.
     */
    internal val globalInternal get() = global

    /**
     * 컨텐츠 기본 설정정보를 반환
     */
    protected abstract val defaultConfig: WebViewConfig
    internal val defaultConfigInternal get() = defaultConfig

    /**
     * Contents 에서 공통으로 사용하는 추적식별자
     */
    protected val trackingId = UUID.randomUUID().toString().replace("-", "").uppercase(Locale.ENGLISH)
    /**
     * Every Contents instance gets its own value, a UUID with dashes removed and uppercased, so 32
     * uppercase hex characters.
     */
    internal val trackingIdInternal get() = trackingId


    /**
     * onShowDeepLink fills this from the callback query parameter before the contents is shown.
     */
    internal var callbackKitName: String? = null
    /**
     * checkDoNotShowToday writes this every time it runs, even when the day is not suppressed, and
     * only this class can change it.
     */
    internal var doNotShowTodayKey: String? = null
        private set

    /**
     * Config 정보를 설정하면 그 설정정보를 따름
     * 설정하지 않으면 기본설정정보를 따름
     */
    protected open val forcedConfig: WebViewConfig? = null
    internal val forcedConfigInternal get() = forcedConfig

    /**
     * 딥링크에 의해 생성된 웹뷰 컨텐츠인 경우 true
     */
    protected var fromDeepLink: Boolean = false
    /**
     * onShowDeepLink sets this through the internal setter before show, and loadUrl reads it to
     * decide whether a load failure also shows an error dialog.
     */
    internal var fromDeepLinkInternal: Boolean
        get() = fromDeepLink
        set(value) { fromDeepLink = value }

    /**
     * onLoadUrl 에서 반환한 postData를 담아놓는 변수
     */
    protected var postData: ByteArray? = null
        /**
         * Only loadUrl writes postData and url, after a successful onLoadUrl; both stay null
         * before that and after a failed load.
         */
        private set
    internal val postDataInternal get() = postData

    /**
     * onLoadUrl을 통해 최종 계산된 url을 담아놓는 변수
     */
    protected var url: String? = null
        private set
    internal val urlInternal get() = url

    /**
     * adjustResize 여부
     * true 면 keyboard 표시 되었을 때 layout 높이가 변함
     */
    protected open val adjustResize = true
    internal val adjustResizeInternal get() = adjustResize

    /**
     * Lazy so that global, which the subclass overrides, is read only on first use, after
     * construction has finished.
     */
    protected val resultFactory by lazy { WebViewResult.Factory(global.contentsCodeInternal) }

    /**
     * 컨텐츠 전역 관리 객체를 정의하는 클래스
     * 컨텐츠에서 사용될 전역 맴버변수 및 로직 등을 구현한다.
     *
     */
    abstract class Global: SessionCallback {
        companion object {
            private val TAG = Global::class.java.name

            /**
             * Reads "skipCount" from the session. A missing, empty or non-numeric value gives 3,
             * and so does a negative one. For example "5" gives 5, while "-1" and "abc" both give
             * 3.
             */
            fun getGmc2SkipCount(): Int {
                val skipCountStr = SessionImpl.getInstance()?.getUrl("skipCount")
                return if (!skipCountStr.isNullOrEmpty()) {
                    val parsedInt = try {
                        skipCountStr.toInt()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                        3
                    }
                    if (parsedInt >= 0) parsedInt else 3
                } else
                    3
            }
        }

        /**
         * onDeepLink compares this with the deep link host to decide whether the link belongs to
         * this Global.
         */
        protected abstract val contentsName: String
        internal val contentsNameInternal get() = contentsName

        protected abstract val preferenceConfig: WebViewPreference.Config
        internal val preferenceConfigInternal get() = preferenceConfig

        protected abstract val contentsCode: Int
        internal val contentsCodeInternal get() = contentsCode

        /**
         * The Global's own factory, built lazily for the same reason as the Contents one, from the
         * overridden contentsCode.
         */
        protected val resultFactory by lazy { WebViewResult.Factory(contentsCode) }

        /**
         * true 면 컨텐츠 설정 변경을 막음.
         */
        protected open val disableSetConfig: Boolean = false
        internal val disableSetConfigInternal get() = disableSetConfig

        /**
         * true 면 gmc2의 loadConfig 완료 콜백이 불린 후 컨텐츠를 띄울 수 있음.
         */
        protected open val waitForGMC2Loaded: Boolean = false
        internal val waitForGMC2LoadedInternal get() = waitForGMC2Loaded

        /**
         * 팝업 딥링크로 진입하였을 때 처리 로직 구현
         */
        protected open fun onDeepLink(activity: Activity?, uri: Uri?): Boolean {
            // Returning true here, and below for a null uri, ends the companion's search, so no
            // other Global sees the link.
            if (activity == null) {
                Log.w(TAG, "activity is null")
                return true
            }
            if (uri == null) {
                Log.w(TAG, "onDeepLink: uri is null")
                return true
            }
            // A host mismatch is the only case that returns false, which lets the companion loop
            // offer the link to the next Global.
            if (uri.host != contentsName) {
                return false
            }

            val action = uri.path
            if (action.isNullOrEmpty()) {
                val result = resultFactory.create(code = WebViewResult.ERROR_CODE_EMPTY_DEEPLINK_PATH, fromDeepLink = true)
                Log.w(TAG, result.message)
                WebViewUtil.showErrorDialog(activity, result.resultCode)
                return true
            }
            when(action) {
                "/show" -> {
                    onShowDeepLink(activity, uri)
                    return true
                }
                "/callback" -> {
                    // Notifies the listener registered for deep link callbacks once, then clears
                    // it so a later callback link finds no listener.
                    WebViewPlugin.onDeepLinkListener?.onEvent(WebViewState.CLOSED, WebViewResult.RESULT_OK)
                    WebViewPlugin.onDeepLinkListener = null
                    return true
                }
                "/close" -> {
                    // The close request carries only the closeId from the query, with no result.
                    val closeId = uri.getQueryParameter("closeId")
                    WebViewBroadcast.requestClose(null, closeId)
                    return true
                }
            }

            // Paths other than the three above go to onOtherDeepLink; an error dialog appears only
            // when it returns false.
            if (!onOtherDeepLink(activity, uri)) {
                val result = resultFactory.create(code = WebViewResult.ERROR_CODE_UNDEFINED_DEEPLINK_PATH, fromDeepLink = true)
                Log.w(TAG, result.message)
                WebViewUtil.showErrorDialog(activity, result.resultCode)
            }

            // Once the host matches, the link counts as consumed whether or not its path was
            // handled.
            return true
        }

        /**
         * Subclasses return true after handling a custom path, which suppresses the undefined-path
         * error dialog.
         */
        protected open fun onOtherDeepLink(activity: Activity, uri: Uri): Boolean {
            return false
        }

        internal fun onDeepLinkInternal(activity: Activity?, uri: Uri?): Boolean {
            return onDeepLink(activity, uri)
        }

        protected open fun onShowDeepLink(activity: Activity, showPathUri: Uri) {
            // All three query parameters are optional, and each one that is missing or empty skips
            // its chained deep link below.
            val callbackName = showPathUri.getQueryParameter("callback")
            val closeName = showPathUri.getQueryParameter("close")
            val closeId = showPathUri.getQueryParameter("closeId")

            // With the default getContentsForShowDeepLink this is null, so nothing is shown and no
            // error is reported.
            val deeplinkContents = getContentsForShowDeepLink(activity, showPathUri)
            deeplinkContents?.let { contents ->
                contents.fromDeepLinkInternal = true
                contents.callbackKitName = callbackName
                // The flags are set before show so that loadUrl treats this contents as
                // deep-linked and the callback name is already available.
                WebView.contents(contents)
                    .listener(object: OnWebViewEventListener {
                        override fun onEvent(state: WebViewState, result: WebViewResult) {
                            when(state) {
                                WebViewState.OPENED -> {
                                    Log.d(TAG, "onDeepLink $contentsName Opened")

                                    // After opening, a close deep link for another contents is
                                    // fired using the application context, passing closeId
                                    // through.
                                    if (!closeName.isNullOrEmpty()) {
                                        Log.d(TAG, "start close $closeName deeplink.")
                                        WebViewDeepLinkUtil.startDeepLink(
                                            activity.applicationContext,
                                            WebViewDeepLinkUtil.getCloseUri(closeName, closeId)
                                        )
                                    }
                                }
                                WebViewState.FAILED -> {
                                    Log.d(TAG, "onDeepLink $contentsName Failed")
                                }
                                WebViewState.CLOSED -> {
                                    Log.d(TAG, "onDeepLink $contentsName Closed")
                                    // Only when the show link carried a callback parameter is a
                                    // callback deep link started after closing.
                                    if (!callbackName.isNullOrEmpty()) {
                                        Log.d(TAG, "start callback deeplink.")
                                        WebViewDeepLinkUtil.startDeepLink(activity, WebViewDeepLinkUtil.getCallbackUri(callbackName))
                                    }
                                }
                                WebViewState.REWARDED -> {
                                    Log.d(TAG, "onDeepLink $contentsName Rewarded")
                                    // A rewarded event always starts the rewarded deep link,
                                    // whatever the query parameters were.
                                    WebViewDeepLinkUtil.startDeepLink(activity, WebViewDeepLinkUtil.rewardedUri)
                                }
                            }
                        }

                    }).show()
            }
        }

        /**
         * Subclasses build the Contents for a /show link here; returning null makes the link a
         * silent no-op.
         */
        protected open fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? {
            return null
        }

        /**
         * Returns -9999 when the location parameter is missing or not an integer. For example
         * "location=12" gives 12, and "location=abc" or no parameter gives -9999.
         */
        protected fun getLocation(uri: Uri): Int {
            var location = -9999
            try {
                location = uri.getQueryParameter("location").let {
                    Integer.parseInt(it ?: "-9999")
                }
            } catch (e: NumberFormatException) {
            }
            return location
        }

        /**
         * Reports the bad location as the extra entity id of the result and shows an error dialog
         * on the activity.
         */
        protected fun onInvalidLocation(activity: Activity, location: Int) {
            val result = resultFactory.create(
                code = WebViewResult.ERROR_CODE_INVALID_LOCATION,
                fromDeepLink = true,
                extraEntityId = location.toString()
            )
            Log.w(TAG, "[$contentsName] ${result.message}")
            WebViewUtil.showErrorDialog(activity, result.resultCode)
        }

        /**
         * 컨텐츠 Custom Dialog 를 정의하고 반환한다.
         */
        protected open fun getDialog(activity: Activity, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewDialog {
            // The default dialog; subclasses return their own WebViewDialog from getDialog to
            // customize it.
            return WebViewDialog(activity, contents, listener, config)
        }

        internal fun getDialogInternal(activity: Activity, contents: Contents, listener: OnWebViewEventListener, config: WebViewConfig.Value): WebViewDialog {
            return getDialog(activity, contents, listener, config)
        }

        // Session callback

        override fun onCreatedSession() {}
        /**
         * These session callbacks do nothing by default, and the companion forwards every session
         * event to all registered Globals.
         */
        override fun onInitializedSession() {}
        override fun onSignedSession() {}
        override fun onUpdatedSession(actionCode: Int) {}
    }

    /**
     * Wraps two lambdas in an AsyncTask: the first runs on a worker thread, and the second
     * receives its result on the main thread.
     */
    protected class LoadUrlTask(
        private val doInBackgroundTask: () -> URLResult,
        private val onPostExecuteTask: (result: URLResult) -> Unit
    ): AsyncTask<Unit, Unit, URLResult>() {
        override fun doInBackground(vararg params: Unit?): URLResult {
            return doInBackgroundTask.invoke()
        }

        override fun onPostExecute(result: URLResult) {
            super.onPostExecute(result)
            onPostExecuteTask.invoke(result)
        }
    }

    /**
     * 컨텐츠 웹뷰에서 표시될 Url 로드
     */
    protected abstract fun onLoadUrl(context: Context): URLResult
    /**
     * Has no return value. The outcome arrives either through onLoadedUrl or through a FAILED
     * event on the listener, unless onLoadUrlFailed takes over.
     */
    internal open fun loadUrl(context: Context, listener: OnWebViewEventListener?, onLoadedUrl: () -> Unit) {

        // Runs on the thread pool executor so this load does not queue behind other AsyncTasks on
        // the default serial executor.
        LoadUrlTask(
            doInBackgroundTask = { onLoadUrl(context) },
            onPostExecuteTask = { result ->
                val failedResult = result.failedResult
                if (failedResult != null) {
                    Log.w(TAG, failedResult.message)
                    // A true return from onLoadUrlFailed means the subclass handled the failure,
                    // so both the error dialog and the FAILED event are skipped.
                    if (!onLoadUrlFailed(context, result, listener)) {
                        if (fromDeepLink) {
                            // The dialog receives the context as an Activity only when it is one,
                            // and null otherwise.
                            val activity = context as? Activity
                            WebViewUtil.showErrorDialog(activity, failedResult.resultCode)
                        }

                        listener?.onEvent(WebViewState.FAILED, failedResult)
                    }
                } else {
                    // Any failedResult takes priority, so url and postData are stored only when it
                    // is null, and always before onLoadedUrl runs.
                    this.url = result.url
                    this.postData = result.postData
                    onLoadedUrl.invoke()
                }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Overridden to take over load failures; returning true suppresses the default error handling
     * in loadUrl.
     */
    protected open fun onLoadUrlFailed(context: Context, result: URLResult, listener: OnWebViewEventListener?): Boolean {
        return false
    }
    /**
     * Dialog에서 발생된 OnWebViewEventListener 이벤트 처리
     */
    protected open fun onOpened(activity: Activity) {}
    internal fun onOpenedInternal(activity: Activity) {
        onOpened(activity)
    }

    /**
     * By default the close result passes through unchanged, and subclasses may return a different
     * result.
     */
    protected open fun onClosed(activity: Activity, eventResult: WebViewResult?) = eventResult
    internal fun onClosedInternal(activity: Activity, eventResult: WebViewResult?) = onClosed(activity, eventResult)

    /**
     * 웹뷰 Close가 필요할 때 호출하는 메소드
     * trackingId 에 일치하는 자신의 Dialog만 닫음.
     */
    protected fun closeThisWebView(result: WebViewResult = WebViewResult.RESULT_OK) {
        WebViewBroadcast.requestClose(result, trackingId)
    }

    /**
     * 브로드캐스트 수신시 처리 로직 구현
     * @return true일 경우 기본 broadcast 처리 로직을 실행하지 않음.
     */
    protected open fun onReceivedBroadcast(activity: Activity, action: String, extras: Bundle, dialog: WebViewDialog, listener: OnWebViewEventListener): Boolean {
        return false
    }
    internal fun onReceivedBroadcastInternal(activity: Activity, action: String, extras: Bundle, dialog: WebViewDialog, listener: OnWebViewEventListener): Boolean {
        return onReceivedBroadcast(activity, action, extras, dialog, listener)
    }

    /**
     * 컨텐츠에서 사용되는 ViewManager 객체를 생성해 반환한다.
     * BaseWebViewController 참고하여 적절한 WebViewClient, WebChromeClient를 넘겨줄 것.
     * CustomWebViewManager를 생성할 경우 BaseViewManager를 상속받아 구현하면 됨.
     */
    protected open fun getViewManager(controller: BaseWebViewController, config: WebViewConfig.Value): BaseViewManager {
        // The default manager; subclasses can return a BaseViewManager of their own.
        return ViewManager(controller, config)
    }
    internal fun getViewManagerInternal(controller: BaseWebViewController, config: WebViewConfig.Value): BaseViewManager {
        return getViewManager(controller, config)
    }

    protected open fun getWebViewClient(controller: BaseWebViewController): NMWebViewClient {
        // Default clients bound to the controller; override the two getters to supply subclasses
        // of these clients.
        return NMWebViewClient(controller)
    }
    internal fun getWebViewClientInternal(controller: BaseWebViewController): NMWebViewClient {
        return getWebViewClient(controller)
    }

    protected open fun getWebChromeClient(controller: BaseWebViewController): NMWebChromeClient {
        return NMWebChromeClient(controller)
    }
    internal fun getWebChromeClientInternal(controller: BaseWebViewController): NMWebChromeClient {
        return getWebChromeClient(controller)
    }


    /**
     * 오늘 열지 않음 설정 여부 확인
     */
    protected fun checkDoNotShowToday(context: Context, key: String, prefix: String = ""): URLResult? {
        // The key is stored before the check, so doNotShowTodayKey is set whether or not this
        // returns a failure.
        this.doNotShowTodayKey = key
        if (WebViewPreference.with(context, global.preferenceConfigInternal).isNotShowToday(key)) {
            return resultFactory.create(code = WebViewResult.ERROR_CODE_IS_NOT_SHOW_TODAY, prefix = prefix).toUrlResult()
        }
        return null
    }

    /**
     * 스킵 가능 횟수 체크
     */
    protected fun checkSkipCount(context: Context, prefix: String = ""): URLResult? {
        // Fails while the stored count is at or below the session limit. With a stored 2 and a
        // limit of 3 it returns an ERROR_CODE_SKIP result with extra id "2"; with a stored 4 it
        // returns null.
        val preference = WebViewPreference.with(context, global.preferenceConfigInternal)
        val skipCount = preference.getSkipCount(SessionImpl.getInstance().playerID)
        if (skipCount <= Global.getGmc2SkipCount()) {
            return resultFactory.create(code = WebViewResult.ERROR_CODE_SKIP, extraEntityId = skipCount.toString(), prefix = prefix).toUrlResult()
        }
        return null
    }

    protected fun checkSignIn(prefix: String = ""): URLResult? {
        // A missing session and an empty game token both count as not signed in.
        if (SessionImpl.getInstance()?.getGameToken().isNullOrEmpty()) {
            return resultFactory.create(code = WebViewResult.ERROR_CODE_NOT_SIGN_IN, prefix = prefix).toUrlResult()
        }
        return null
    }

    /**
     * Holds either a failure or a url with optional postData, and loadUrl checks failedResult
     * first.
     */
    protected data class URLResult(
        val failedResult: WebViewResult?,
        val url: String?,
        val postData: ByteArray?
    ) {
        /**
         * Success form: the url and post data, with no failure.
         */
        constructor(url: String?, postData: ByteArray?) : this(null, url, postData)
        /**
         * Failure form: only the result, with url and postData left null.
         */
        constructor(failedResult: WebViewResult) : this(failedResult, null, null)
    }
    protected fun WebViewResult.toUrlResult(): URLResult = URLResult(this)
    /**
     * The JvmName is needed because the extension above also compiles to
     * toUrlResult(WebViewResult) on the JVM, and the two would clash.
     */
    @JvmName("toUrlResultOf") protected fun toUrlResult(result: WebViewResult): URLResult = result.toUrlResult()

    companion object {
        private val TAG = Contents::class.java.name

        /**
         * Contents.Global 객체를 명시적으로 등록해주어야 함.
         * ex) Contents.registerContents(NewContentsContent::class, NewContentsObject)
         *
         * @param contentsCls Contents 를 상속받은 컨텐츠 클래스의 Class 정보
         * @param contentsGlobal Contents.Global을 상속받은 컨텐츠 관리 객체
         */
        fun registerContents(contentsCls: KClass<out Contents>, contentsGlobal: Global) {
            // Registering the same class again replaces its earlier Global.
            GLOBALS[contentsCls] = contentsGlobal
        }

        /**
         * 컨텐츠 관리 객체 이름은 컨텐츠 클래스 이름에 Global을 붙이면 됨.
         * ex) NewContentsContent.Global => NewContentsContentGlobal
         * 특이사항 : Global은 object 클래스이어야 함.
         * ex) object NewContentsContentGlobal: Contents.Global()
         * 만약 Global을 class로 선언하고 싶다면 registerContents(Content::class, Global()) 로 명시적으로 등록해주어야 함.
         *
         * @return Pair(컨텐츠 클래스 Class, 컨텐츠 관리 객체)
         */
        internal fun getGlobalContentsPair(contentsCls: KClass<out Contents>): Pair<KClass<out Contents>, Global> {
            val GLOBAL_TAIL_STR = "Global"
            // The name is formed by plain string appending, so com.a.FooContent maps to
            // com.a.FooContentGlobal.
            val globalClassName = contentsCls.java.name + GLOBAL_TAIL_STR
            val globalObjectInstance = try {
                // A Kotlin object exposes its single instance as the static INSTANCE field, which
                // is why get takes null.
                Class.forName(globalClassName).getField("INSTANCE").get(null)
            } catch (e: ClassNotFoundException) {
                throw ClassNotFoundException("${globalClassName}를 구현해주세요. ex. object NewContentsObject: Contents.Global()")
            } catch (e: NoSuchFieldException) {
                throw NoSuchFieldException("${globalClassName}는  object 클래스여야 합니다. ex. object NewContentsObject: Contents.Global()")
            }

            // A class that exists but is not a Global is reported as a NullPointerException with
            // an explanatory message.
            val globals = globalObjectInstance as? Global
                ?: throw NullPointerException("${globalClassName}는 Contents.Global을 상속받아야합니다. ex. object NewContentsObject: Contents.Global()")

            // Only returns the pair and does not add it to GLOBALS.
            return contentsCls to globals
        }

        // registerContents is the only code that fills this map. Deep links and session
        // events reach only the Globals registered here.
        internal val GLOBALS by lazy { hashMapOf<KClass<out Contents>, Global>() }

        // Stops at the first Global that returns true. Since GLOBALS is a HashMap, the order in
        // which Globals are tried is not defined.
        internal fun onDeepLink(activity: Activity?, uri: Uri?) {
            GLOBALS.forEach { (_, contentsGlobal) ->
                if (contentsGlobal.onDeepLinkInternal(activity, uri))
                    return
            }
        }

        // Unlike deep links, session events go to every registered Global with no early exit.
        internal fun onCreatedSession() {
            GLOBALS.forEach { (_, contentsGlobal ) ->
                contentsGlobal.onCreatedSession()
            }
        }

        internal fun onInitializedSession() {
            GLOBALS.forEach { (_, contentsGlobal ) ->
                contentsGlobal.onInitializedSession()
            }
        }

        internal fun onSignedSession() {
            GLOBALS.forEach { (_, contentsGlobal ) ->
                contentsGlobal.onSignedSession()
            }
        }

        internal fun onUpdatedSession(actionCode: Int) {
            GLOBALS.forEach { (_, contentsGlobal ) ->
                contentsGlobal.onUpdatedSession(actionCode)
            }
        }
    }
}

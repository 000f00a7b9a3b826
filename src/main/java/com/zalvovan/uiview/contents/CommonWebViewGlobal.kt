/*
 * Registers the common web view under contents code 0 with its own preference store, and builds it
 * from a deep link. The url query parameter becomes a CommonWebView. When the parameter is absent
 * or empty, a warning is logged, an error dialog is shown on the activity and no contents are
 * returned.
 */
package com.zalvovan.uiview.contents

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import com.zalvovan.Log
import com.zalvovan.uiview.WebViewResult
import com.zalvovan.uiview.internal.util.WebViewPreference
import com.zalvovan.uiview.internal.util.WebViewUtil

@SuppressLint("StaticFieldLeak")
internal object CommonWebViewGlobal : Contents.Global() {
    override val contentsCode = 0

    private val TAG = javaClass.name

    override var contentsName = "commonwebview"
    override val preferenceConfig = WebViewPreference.Config("ZalvovanS.CommonWebView")
    override var disableSetConfig = true

    override fun getContentsForShowDeepLink(activity: Activity, showPathUri: Uri): Contents? {
        // url
        showPathUri.getQueryParameter("url").let {
            if (it.isNullOrEmpty()) {
                resultFactory.create(WebViewResult.ERROR_CODE_EMPTY_URL, fromDeepLink = true).let { result ->
                    Log.w(TAG, result.message)
                    WebViewUtil.showErrorDialog(activity, result.resultCode)
                }
                return null
            }

            return CommonWebView(it)
        }
    }
}

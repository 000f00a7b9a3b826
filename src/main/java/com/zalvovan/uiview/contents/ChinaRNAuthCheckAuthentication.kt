/*
 * Turns the HTTP answer of the RN auth check into a result and authData for the listener, which is
 * called exactly once per answer. A negative response code becomes a network error, a code outside
 * 200 to 299 a failed response, and a body that is not a JSON object a parsing error, each with
 * null authData. Only a parsed body reaches the listener, with RESULT_OK.
 */
package com.zalvovan.uiview.contents

import com.zalvovan.Log
import com.zalvovan.network.HttpAsyncTask
import com.zalvovan.uiview.WebViewResult
import org.json.JSONException
import org.json.JSONObject

/**
 * Answer of the RN auth check: the parsed answer is the authData that ChinaRNAuth opens.
 */
internal class ChinaRNAuthCheckAuthentication(
    private val path: String,
    private val listener: ChinaRNAuth.OnCheckAuthenticationListener
) : HttpAsyncTask.HttpAsyncTaskListener {

    /**
     * Gives every error result ChinaRNAuth's contents code.
     */
    private val resultFactory = ChinaRNAuthResultFactory()

    override fun onReceived(responseCode: Int, response: String?) {
        Log.d(TAG, "$path : $responseCode $response")
        if (responseCode < 0) {
            listener.onCheckedAuthentication(resultFactory.create(WebViewResult.ERROR_CODE_NETWORK_ERROR), null)
            return
        }
        // For example, 404 lands here, and the path and code become the result's extra entity id.
        if (responseCode !in 200..299) {
            listener.onCheckedAuthentication(
                resultFactory.create(WebViewResult.ERROR_CODE_FAILED_RESPONSE, "$path $responseCode"), null)
            return
        }
        val authData = try {
            JSONObject(response ?: "")
        } catch (e: JSONException) {
            listener.onCheckedAuthentication(
                resultFactory.create(WebViewResult.ERROR_CODE_JSON_PARSING_FAILED, response ?: ""), null)
            return
        }
        listener.onCheckedAuthentication(WebViewResult.RESULT_OK, authData)
    }

    companion object {
        private val TAG = ChinaRNAuthCheckAuthentication::class.java.name
    }
}

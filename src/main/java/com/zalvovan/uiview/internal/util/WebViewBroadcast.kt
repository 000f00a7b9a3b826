/*
 * Carries web-view events inside the app through LocalBroadcastManager, with every broadcast
 * sharing one intent action and naming its event by a string stored under the "action" extra. A
 * receiver registered through registerReceiver gets every such broadcast and must be removed with
 * the same instance through unregisterReceiver. Each send overload builds a Bundle and funnels
 * into the Bundle-only send. The requestClose overloads pack an optional result and close id into
 * a "close" event.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.zalvovan.core.ActivityManager
import com.zalvovan.uiview.WebViewResult

object WebViewBroadcast {
    private val TAG = WebViewBroadcast::class.java.name

    /**
     * Receivers match on this single action, so events are told apart only by the extra under
     * EXTRA_ACTION.
     */
    private const val INTENT_FILTER_ACTION = "com.zalvovan.uiview.webview.ACTION"

    @JvmStatic val EXTRA_ACTION = "action"
    @JvmStatic val EXTRA_CLOSE_ID = "closeId"
    @JvmStatic val EXTRA_ACTION_CODE = "actionCode"
    @JvmStatic val EXTRA_REQUEST_CODE = "requestCode"
    @JvmStatic val EXTRA_PERMISSIONS = "permissions"
    @JvmStatic val EXTRA_GRANT_RESULTS = "grantResults"
    @JvmStatic val EXTRA_RESULT_CODE = "resultCode"
    @JvmStatic val EXTRA_DATA = "data"
    @JvmStatic val EXTRA_EXTRAS = "extras"
    @JvmStatic val EXTRA_ORIENTATION = "orientation"
    @JvmStatic val EXTRA_MESSAGE = "message"

    @JvmStatic val ACTION_CALL_ON_CLOSED = "callOnClosed"
    @JvmStatic val ACTION_CALL_ON_REWARDED = "callOnRewarded"
    @JvmStatic val ACTION_CLOSE = "close"
    @JvmStatic val ACTION_ON_RESUME = "onResume"
    @JvmStatic val ACTION_ON_PAUSE = "onPause"
    @JvmStatic val ACTION_ON_STOP = "onStop"
    @JvmStatic val ACTION_ON_DESTROY = "onDestroy"
    @JvmStatic val ACTION_ON_CONFIGURATION_CHANGED = "onConfigurationChanged"
    @JvmStatic val ACTION_ON_ACTIVITY_RESULT = "onActivityResult"
    @JvmStatic val ACTION_ON_REQUEST_PERMISSIONS_RESULT = "onRequestPermissionsResult"
    @JvmStatic val ACTION_ON_INITIALIZED_SESSION = "onInitializedSession"
    @JvmStatic val ACTION_ON_SIGNED_SESSION = "onSignedSession"
    @JvmStatic val ACTION_ON_UPDATED_SESSION = "onUpdatedSession"

    @JvmStatic
    fun registerReceiver(activity: Activity, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, IntentFilter(INTENT_FILTER_ACTION))
    }

    @JvmStatic
    fun unregisterReceiver(activity: Activity, receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver)
    }

    @JvmStatic
    fun send(applicationContext: Context?, extras: Bundle) {
        // A null context drops the broadcast silently instead of failing.
        applicationContext?.let {
            val broadcastManager = LocalBroadcastManager.getInstance(it)
            val intent = Intent(INTENT_FILTER_ACTION)
            intent.putExtras(extras)
            broadcastManager.sendBroadcast(intent)
        }
    }

    @JvmStatic
    fun send(applicationContext: Context?, action: String, extras: Bundle?) {
        val bundle = Bundle()
        bundle.putString(EXTRA_ACTION, action)
        // putAll runs after the action is set, so an extras bundle holding its own "action" key
        // replaces the given action.
        extras?.apply { bundle.putAll(this) }
        send(applicationContext, bundle)
    }

    @JvmStatic
    fun send(applicationContext: Context?, action: String) {
        send(applicationContext, action, null)
    }

    @JvmStatic
    fun sendWithMethodName(applicationContext: Context?) {
        // With depth 1 the action becomes the name of the method that called sendWithMethodName,
        // e.g. a caller named onResume sends ACTION_ON_RESUME's value.
        send(applicationContext, getMethodName(1), null)
    }

    @JvmStatic
    fun sendWithMethodName(applicationContext: Context?, addExtras: Bundle?) {
        send(applicationContext, getMethodName(1), addExtras)
    }

    // Name of the method methodDepth frames above the caller of this function
    private fun getMethodName(methodDepth: Int) : String {
        val ste = Throwable().fillInStackTrace().stackTrace

        // Frame 0 is getMethodName and frame 1 is sendWithMethodName, so depth 1 reads index 2,
        // the caller; a stack too short for that index yields "unknown".
        return if (ste.size <= methodDepth + 1) "unknown" else ste[methodDepth + 1].methodName
    }

    @JvmStatic
    fun requestClose(result: WebViewResult?, closeId: String?) {
        val bundle = Bundle().apply {
            closeId?.also { putString(EXTRA_CLOSE_ID, it) }
            result?.also {
                putInt(EXTRA_RESULT_CODE, it.resultCode)
                putString(EXTRA_MESSAGE, it.message)
                // The data is sent as its toString() text, not as the object itself.
                it.data?.also { data -> putString(EXTRA_DATA, data.toString()) }
            }
        }

        // The context comes from ActivityManager, so this overload needs no context argument.
        send(ActivityManager.getInstance().applicationContext, ACTION_CLOSE, bundle)
    }

    @JvmStatic
    fun requestClose(result: WebViewResult?) {
        requestClose(result, null)
    }

    @JvmStatic
    fun requestClose() {
        // With no argument the close reports WebViewResult.RESULT_OK and no close id.
        requestClose(WebViewResult.RESULT_OK)
    }
}

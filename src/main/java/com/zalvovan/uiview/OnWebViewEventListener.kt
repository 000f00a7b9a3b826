/*
 * Receives each state change of a web view with its result.
 */
package com.zalvovan.uiview

fun interface OnWebViewEventListener {
    fun onEvent(state: WebViewState, result: WebViewResult)
}

/*
 * Shows an alert with a WebViewResult code's message and OK button.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.app.AlertDialog

import com.zalvovan.Configuration
import com.zalvovan.uiview.WebViewResult

internal object WebViewUtil {

    /**
     * An alert with the result code's message; nothing without a running activity.
     */
    fun showErrorDialog(activity: Activity?, resultCode: Int) {
        // A missing or finishing activity cannot host the dialog, so nothing is shown.
        if (activity == null || activity.isFinishing) return
        // The code is appended in parentheses after the formatted message.
        AlertDialog.Builder(activity, Configuration.UIVIEW_DEFAULT_THEME)
            .setMessage("${String.format(WebViewResult.getErrorMessage(resultCode), "")} ($resultCode)")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

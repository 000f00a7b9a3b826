package com.zalvovan.uiview.internal.manager

import android.app.Dialog
import android.graphics.Rect
import android.view.ViewTreeObserver

import com.zalvovan.uiview.internal.util.ViewUtil

/**
 * Tells when the soft keyboard shows or hides over the dialog: it is up while it covers more
 * than KEYBOARD_RATIO of the window.
 */
internal class KeyboardManager(private val dialog: Dialog) {

    private var keepImmersiveMode = false
    private var visible = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * The keyboard brings the system bars back; with true they are hidden again once it goes.
     */
    fun setKeepImmersiveMode(keep: Boolean) {
        keepImmersiveMode = keep
    }

    fun register(onVisibilityChanged: (visible: Boolean) -> Unit) {
        val decorView = dialog.window?.decorView ?: return
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val frame = Rect().also { decorView.getWindowVisibleDisplayFrame(it) }
            val height = decorView.rootView.height
            val nowVisible = height - frame.bottom > height * KEYBOARD_RATIO
            if (nowVisible != visible) {
                visible = nowVisible
                if (!nowVisible && keepImmersiveMode) {
                    ViewUtil.setImmersiveMode(dialog, true)
                }
                onVisibilityChanged(nowVisible)
            }
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun unregister() {
        layoutListener?.let { dialog.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
    }

    companion object {
        private const val KEYBOARD_RATIO = 0.15
    }
}

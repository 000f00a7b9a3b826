/*
 * Switches the system-UI flags that hide the status and navigation bars, and works round
 * soft-keyboard resizing for dialogs. The adjust methods return a global layout listener, or null
 * when none was added. The caller keeps that value and passes it to releaseForcedAdjustSize to
 * stop the listener.
 */
package com.zalvovan.uiview.internal.util

import android.app.Activity
import android.app.Dialog
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager

/**
 * The systemUiVisibility flags are deprecated from API 30, so the warnings are silenced for the
 * whole object.
 */
@Suppress("DEPRECATION")
internal object ViewUtil {

    private const val IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
        View.SYSTEM_UI_FLAG_FULLSCREEN or
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

    /**
     * Only the sticky-immersive bit is tested, so a window hidden with the other flags alone reads
     * as not immersive.
     */
    fun isImmersiveMode(window: Window?): Boolean =
        window != null && window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0

    fun setImmersiveMode(dialog: Dialog, use: Boolean) = setImmersiveMode(dialog.window, use)

    fun setImmersiveMode(activity: Activity, use: Boolean) = setImmersiveMode(activity.window, use)

    private fun setImmersiveMode(window: Window?, use: Boolean) {
        val decorView = window?.decorView ?: return
        // Only the IMMERSIVE_FLAGS bits change; any other bits already set are kept.
        decorView.systemUiVisibility = if (use) {
            decorView.systemUiVisibility or IMMERSIVE_FLAGS
        } else {
            decorView.systemUiVisibility and IMMERSIVE_FLAGS.inv()
        }
    }

    /**
     * A full-screen (immersive) window ignores adjustResize, so the content is given the height
     * left above the keyboard itself.
     */
    fun applyForcedAdjustResize(dialog: Dialog): ViewTreeObserver.OnGlobalLayoutListener? {
        val decorView = dialog.window?.decorView ?: return null
        val content = dialog.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) ?: return null
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val frame = Rect().also { decorView.getWindowVisibleDisplayFrame(it) }
            val rootHeight = decorView.rootView.height
            // Same 15% rule as KeyboardManager. For example, a 2000 px root with the visible
            // bottom at 1200 leaves 800 px, more than 300, so the keyboard counts as up.
            val keyboardUp = rootHeight - frame.bottom > rootHeight * 0.15
            // While the keyboard is up, the content ends where the visible frame ends. Once it
            // goes, the content fills the window again.
            val height = if (keyboardUp) frame.bottom else ViewGroup.LayoutParams.MATCH_PARENT
            // Layout is requested only on a change, because requestLayout makes this listener fire
            // again.
            if (content.layoutParams.height != height) {
                content.layoutParams.height = height
                content.requestLayout()
            }
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }

    /**
     * adjustNothing needs no layout work: the soft input mode alone keeps the content's size.
     */
    fun applyForcedAdjustNothing(dialog: Dialog): ViewTreeObserver.OnGlobalLayoutListener? {
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Null tells releaseForcedAdjustSize that there is no listener to remove.
        return null
    }

    fun releaseForcedAdjustSize(dialog: Dialog, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
        listener?.let { dialog.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
    }
}

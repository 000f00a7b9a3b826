package com.zalvovan.uiview

import android.graphics.Color

import com.zalvovan.core.SessionImpl

/**
 * Builder of a contents' view options. WebView.show builds it into a Value for the dialog and its
 * view manager.
 */
class WebViewConfig {

    enum class ImmersiveMode { USE, NONE }

    /**
     * A contents' fallback for the server settings that byGMC2Boolean reads, by setting key.
     */
    open class DefaultConfig(internal val booleans: Map<String, Boolean>)

    class Value(
        val useTitleBar: Boolean,
        val useDim: Boolean,
        val useFloatingBackButton: Boolean,
        val useControllerBar: Boolean,
        val useProgressBar: Boolean,
        val useNotShowToday: Boolean,
        val useImmersiveSticky: ImmersiveMode,
        val strokeColor: Int,
        val userData: HashMap<String, String>
    )

    private var titleBar = true
    private var dim = true
    private var floatingBackButton = false
    private var controllerBar = false
    private var progressBar = true
    private var notShowToday = true
    private var immersiveSticky = ImmersiveMode.NONE
    private var strokeColor = DEFAULT_STROKE_COLOR

    fun useTitleBar(use: Boolean) = apply { titleBar = use }
    fun useDim(use: Boolean) = apply { dim = use }
    fun useFloatingBackButton(use: Boolean) = apply { floatingBackButton = use }
    fun useControllerBar(use: Boolean) = apply { controllerBar = use }
    fun useProgressBar(use: Boolean) = apply { progressBar = use }
    fun useNotShowToday(use: Boolean) = apply { notShowToday = use }
    fun useImmersiveSticky(mode: ImmersiveMode) = apply { immersiveSticky = mode }

    /**
     * The frame's stroke color from the server setting STROKE_COLOR_KEY ("#rrggbb" or
     * "#aarrggbb"); a missing or unreadable one keeps the current color.
     */
    fun byGMC2StrokeColor() = apply {
        val color = SessionImpl.getInstance()?.getUrl(STROKE_COLOR_KEY)
        if (!color.isNullOrEmpty()) {
            strokeColor = try { Color.parseColor(color) } catch (e: IllegalArgumentException) { strokeColor }
        }
    }

    /**
     * The option that the key's suffix names (e.g. "couponFloatingBackButton"), from the server
     * setting of that key ("true"/"false"), else from defaultConfig; with neither it is left as is.
     */
    fun byGMC2Boolean(key: String, defaultConfig: DefaultConfig): WebViewConfig {
        val value = SessionImpl.getInstance()?.getUrl(key)?.toBooleanStrictOrNull()
            ?: defaultConfig.booleans[key]
            ?: return this
        return when {
            key.endsWith("FloatingBackButton") -> useFloatingBackButton(value)
            else -> this
        }
    }

    fun build() = Value(titleBar, dim, floatingBackButton, controllerBar, progressBar, notShowToday,
        immersiveSticky, strokeColor, HashMap())

    companion object {
        private const val STROKE_COLOR_KEY = "webViewStrokeColor"
        private val DEFAULT_STROKE_COLOR = Color.parseColor("#3c3c3c")
    }
}

package com.zalvovan.uiview.internal.util

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

/**
 * A contents' preference file: its "do not show today" marks and skip counts.
 */
class WebViewPreference private constructor(private val preferences: SharedPreferences) {

    class Config(val name: String)

    fun isNotShowToday(key: String): Boolean =
        System.currentTimeMillis() < preferences.getLong(NOT_SHOW_TODAY + key, 0L)

    /**
     * Marks key until the end of today; a null key marks nothing.
     */
    fun saveNotShowToday(key: String?) {
        key ?: return
        val endOfToday = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        preferences.edit().putLong(NOT_SHOW_TODAY + key, endOfToday).apply()
    }

    fun getSkipCount(playerId: String?): Int = preferences.getInt(SKIP_COUNT + playerId, 0)

    companion object {
        private const val NOT_SHOW_TODAY = "notShowToday."
        private const val SKIP_COUNT = "skipCount."

        fun with(context: Context, config: Config) =
            WebViewPreference(context.getSharedPreferences(config.name, Context.MODE_PRIVATE))
    }
}

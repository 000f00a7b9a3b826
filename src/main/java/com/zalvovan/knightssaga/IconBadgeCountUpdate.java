/*
 * Keeps the badge count in private shared preferences. Each time it is set, the code broadcasts
 * BADGE_COUNT_UPDATE with that count, the package name, and SRNativeActivity's class name.
 * IncreaseIconBadgeCount reads the stored count (0 if none) and sets it to that plus one.
 */
package com.zalvovan.knightssaga;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the launcher icon's badge count and publishes it to the launcher each time it changes.
 */
public class IconBadgeCountUpdate {

    private static final String PREFS_NAME = "icon_badge";
    private static final String KEY_COUNT = "count";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void IncreaseIconBadgeCount(Context context) {
        updateIconBadgeCount(context, getPreferences(context).getInt(KEY_COUNT, 0) + 1);
    }

    public static void updateIconBadgeCount(Context context, int count) {
        // apply() updates the in-memory value at once and writes to disk later, so an increment
        // right after this one already reads the new count.
        getPreferences(context).edit().putInt(KEY_COUNT, count).apply();

        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", SRNativeActivity.class.getName());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

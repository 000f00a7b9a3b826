package com.zalvovan.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zalvovan.core.ActivityManager;

import java.util.TimeZone;
import java.util.UUID;

public class Utils {

    private static final String PREFS_NAME = "zalvovan_sdk";
    private static final String KEY_DEVICE_KEY = "deviceKey";

    /**
     * The device's time zone id, e.g. "Asia/Seoul".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The key the platform knows this install by: made once and kept until the app's data is
     * cleared. Needs the session's activity.
     */
    public static synchronized String getNMDeviceKey() {
        SharedPreferences prefs = ActivityManager.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceKey = prefs.getString(KEY_DEVICE_KEY, null);
        if (deviceKey == null) {
            deviceKey = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_KEY, deviceKey).apply();
        }
        return deviceKey;
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The text of the clipboard's first item, or null when it holds none.
     */
    public static String getClipData(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }
}

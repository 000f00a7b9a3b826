/*
 * Gates logging to Android logcat behind a static debug flag that onCreate reads from the app's
 * manifest metadata. Until onCreate runs (or something else sets debug), the flag keeps Java's
 * default of false, so the Print methods emit nothing. Afterwards every message goes out under the
 * current tag, which SetTagString can replace at any time.
 */
package com.cynovia.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Log {

  private static String tag = "Seed9";
  public static boolean debug;
  private static final String KEY_BOOL_DEBUG = "com.cynovia.common.Log.debug";

  /**
   * Returns null when the package info or its metadata bundle is absent, or when the package
   * lookup throws; a key that is not in the bundle also yields null from Bundle.getString.
   */
  public static String getStringFromMetadata(Context context, String key) {
    String value = null;
    try {
      PackageManager packageManager = context.getPackageManager();
      String pName = context.getPackageName();
      ApplicationInfo ai = packageManager.getApplicationInfo(pName, PackageManager.GET_META_DATA);

      if (ai == null) return null;
      if (ai.metaData == null) return null;

      value = ai.metaData.getString(key);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return value;
  }

  /**
   * Returns defaultValue on every failure path: no package info, no metadata bundle, a lookup
   * exception, or a missing key.
   */
  private static boolean getBooleanFromMetadata(Context context, String key, boolean defaultValue) {
    boolean value = defaultValue;
    try {
      PackageManager packageManager = context.getPackageManager();
      String pName = context.getPackageName();
      ApplicationInfo ai = packageManager.getApplicationInfo(pName, PackageManager.GET_META_DATA);

      if (ai == null) return value;
      if (ai.metaData == null) return value;

      value = ai.metaData.getBoolean(key, defaultValue);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return value;
  }

  public static void onCreate(Context context) {
    // With a default of true, logging stays on unless the manifest explicitly sets this key to
    // false.
    Log.debug = getBooleanFromMetadata(context, KEY_BOOL_DEBUG, true);
  }

  public static void SetTagString(String str) {
    tag = str;
  }

  public static void Print(String str) {
    // While debug is false, messages are dropped silently, and the same holds for the error and
    // warning variants below.
    if (!debug) return;
    android.util.Log.d(tag, str);
  }

  public static void PrintError(String str) {
    if (!debug) return;
    android.util.Log.e(tag, str);
  }

  public static void PrintWarning(String str) {
    if (!debug) return;
    android.util.Log.w(tag, str);
  }
}

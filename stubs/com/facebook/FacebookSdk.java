// Stand-in for the Facebook SDK's setup: keeps the flags it is given; initialized once fullyInitialize has run.
package com.facebook;

public final class FacebookSdk {

  private static volatile boolean initialized;
  private static volatile boolean autoInitEnabled;
  private static volatile boolean autoLogAppEventsEnabled;
  private static volatile boolean advertiserIDCollectionEnabled;

  private FacebookSdk() {}

  public static void setAutoInitEnabled(boolean enabled) {
    autoInitEnabled = enabled;
  }

  public static void fullyInitialize() {
    initialized = true;
  }

  public static void setAutoLogAppEventsEnabled(boolean enabled) {
    autoLogAppEventsEnabled = enabled;
  }

  public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    advertiserIDCollectionEnabled = enabled;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static boolean getAutoInitEnabled() {
    return autoInitEnabled;
  }

  public static boolean getAutoLogAppEventsEnabled() {
    return autoLogAppEventsEnabled;
  }

  public static boolean getAdvertiserIDCollectionEnabled() {
    return advertiserIDCollectionEnabled;
  }
}

// Stand-in for the Facebook SDK's setup: takes the flags it is given and keeps none; initialized once fullyInitialize has run.
package com.facebook;

public final class FacebookSdk {

  private static volatile boolean initialized;

  private FacebookSdk() {}

  public static void setAutoInitEnabled(boolean enabled) {
  }

  public static void fullyInitialize() {
    initialized = true;
  }

  public static void setAutoLogAppEventsEnabled(boolean enabled) {
  }

  public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
  }

  public static boolean isInitialized() {
    return initialized;
  }
}

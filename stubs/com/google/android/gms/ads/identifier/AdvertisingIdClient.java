// Stand-in for Google's advertising id client: refuses the main thread; off it, a UUID kept in SharedPreferences for this install.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {

  private static final String PREFS = "advertising_id";
  private static final String KEY_ID = "id";

  public static synchronized Info getAdvertisingIdInfo(Context context) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("getAdvertisingIdInfo must not be called on the main thread");
    }
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String id = prefs.getString(KEY_ID, null);
    if (id == null) {
      // This is a random UUID kept per install until app data is cleared, unlike the real client,
      // which reads the device-wide advertising id from Play services.
      id = UUID.randomUUID().toString();
      prefs.edit().putString(KEY_ID, id).commit();
    }
    return new Info(id);
  }

  public static final class Info {

    private final String id;

    public Info(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}

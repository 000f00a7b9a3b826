// Stand-in for Google sign-in's entry point: the signed-in account is this device's own, kept in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {

  static final String PREFS = "google_sign_in";
  static final String KEY_ACCOUNT_ID = "accountId";
  static final String KEY_SIGNED_IN = "signedIn";

  private GoogleSignIn() {}

  /** The account of the last sign-in, or null when signed out (or never signed in). */
  public static GoogleSignInAccount getLastSignedInAccount(Context context) {
    SharedPreferences prefs = prefs(context);
    String id = prefs.getString(KEY_ACCOUNT_ID, null);
    if (id == null || !prefs.getBoolean(KEY_SIGNED_IN, false)) return null;
    return new GoogleSignInAccount(id);
  }

  public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
    return new GoogleSignInClient(activity.getApplicationContext());
  }

  static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
  }
}

// Stand-in for Google sign-in's client: signs in this device's account (id created on first use) and signs it out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class GoogleSignInClient {

  private final Context context;

  GoogleSignInClient(Context context) {
    this.context = context;
  }

  public Task<GoogleSignInAccount> silentSignIn() {
    String id;
    synchronized (GoogleSignInClient.class) {
      SharedPreferences prefs = GoogleSignIn.prefs(context);
      id = prefs.getString(GoogleSignIn.KEY_ACCOUNT_ID, null);
      // Silent sign-in never fails here, unlike the real client: a first call makes a random
      // non-negative id instead of needing interactive sign-in.
      if (id == null) id = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
      prefs.edit()
          .putString(GoogleSignIn.KEY_ACCOUNT_ID, id)
          .putBoolean(GoogleSignIn.KEY_SIGNED_IN, true)
          .commit();
    }
    return Tasks.forResult(new GoogleSignInAccount(id));
  }

  public Task<Void> signOut() {
    GoogleSignIn.prefs(context).edit().putBoolean(GoogleSignIn.KEY_SIGNED_IN, false).commit();
    return Tasks.forResult(null);
  }
}

// Stand-in for Google sign-in's account: this device's account, known by a numeric id.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {

  private final String id;

  GoogleSignInAccount(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public String getDisplayName() {
    return "Player " + id;
  }

  /** The device's account has no profile photo, so this is null. */
  public Uri getPhotoUrl() {
    return null;
  }
}

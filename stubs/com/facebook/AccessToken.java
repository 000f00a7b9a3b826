// Stand-in for the Facebook SDK's access token: no login happens here, so there is never a current token.
package com.facebook;

public final class AccessToken {

  private String token;

  public static AccessToken getCurrentAccessToken() {
    return null;
  }

  public String getToken() {
    return token;
  }
}

// Stand-in for Play Games' activity result codes: the one the game checks.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

  public static final int RESULT_RECONNECT_REQUIRED = 10001;

  private GamesActivityResultCodes() {}
}

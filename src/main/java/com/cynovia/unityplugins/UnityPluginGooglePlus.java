/*
 * Bridges Unity calls to Google Play Games: scores, achievements, events, and the built-in
 * achievement and leaderboard screens. Each of these actions is posted to Common's handler and
 * looks up the last signed-in Google account for UnityPlayer.currentActivity, skipping the work
 * when no account is cached. Exceptions inside the posted work are caught and logged rather than
 * reaching the caller. The class registers itself as an activity handler with Common when it
 * loads, and the channel connect and disconnect hooks recheck UnityPluginCommon's recording
 * availability.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

public class UnityPluginGooglePlus {

  /**
   * Used as the request code for both the achievements and the leaderboards screens, so
   * onActivityResult handles results from either screen the same way.
   */
  private static final int REQUEST_LEADERBOARD = 1533;

  static {
    Log.Print("Created UnityPluginGooglePlus.");
    Common.addActivityHandler(UnityPluginGooglePlus.class);
  }

  public static void init() {
    Log.Print("init UnityPluginGooglePlus.");
  }

  public static void create() {

  }

  public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Only a reconnect-required result from one of those screens leads to
    // UnityPluginZalvovanS.disconnectFromChannel(2); every other result is ignored.
    if(REQUEST_LEADERBOARD == requestCode) {
      if(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED == resultCode) {
        UnityPluginZalvovanS.disconnectFromChannel(2);
      }
    }
  }

  public static void reportScore(String leaderboardId, long score) {
    Handler handler = Common.getHandler();
    handler.post(() -> {
      try {
        // isConnected only checks that a last signed-in account is cached; the account is then
        // fetched again to build the client.
        if(isConnected()){
          GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
          // No result of submitScore is observed, so a failed submission goes unreported.
          Games.getLeaderboardsClient(UnityPlayer.currentActivity, googleSignInAccount)
            .submitScore(leaderboardId, score);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    });
  }

  public static void reportAchivement(String achievementId) {
    Handler handler = Common.getHandler();
    handler.post(() -> {
      try{
        if (isConnected()) {
          GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
          // As with scores, the outcome of unlock is not observed.
          Games.getAchievementsClient(UnityPlayer.currentActivity, googleSignInAccount)
            .unlock(achievementId);
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    });
  }

  public static void reportEvent(String eventId, int amount) {
    Handler handler = Common.getHandler();
    handler.post(() -> {
      try {
        if(isConnected()) {
          GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
          Games.getEventsClient(UnityPlayer.currentActivity, googleSignInAccount)
            .increment(eventId, amount);
        }
      } catch(Exception e) {
        // Unlike the other report methods, this one logs the failure through Log instead of
        // printing a stack trace.
        Log.Print("GPGS : reportEvent exception = " + e.toString());
      }
    });
  }

  /**
   * Attaches the games client's popups to the activity's content view, anchored top-centre. It
   * runs only when an account is cached, and success or failure of the gravity call is only
   * logged.
   */
  private static void showWelcome() {
    Handler handler = Common.getHandler();
    handler.post(() -> {
      try {
        Activity mainActivity = UnityPlayer.currentActivity;
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(mainActivity);
        Log.Print("GPGS : showWelcome GoogleSignInAccount " + googleSignInAccount);
        if(googleSignInAccount != null){
          GamesClient gamesClient = Games.getGamesClient(mainActivity, googleSignInAccount);
          gamesClient.setViewForPopups(mainActivity.findViewById(android.R.id.content));
          gamesClient.setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
            .addOnSuccessListener(result -> Log.Print("GPGS : showWelcome setGravityForPopups, true"))
            .addOnFailureListener(e -> Log.Print("GPGS : showWelcome setGravityForPopups, fail" + e.toString()));
        } else {
          Log.Print("GPGS : showWelcome GoogleSignInAccount is null");
        }
      }
      catch(Exception e) {
        Log.Print("GPGS : showAchievements exception = " + e.toString());
      }
    });
  }

  public static void showAchievements() {
    Log.Print("GPGS : showAchievements");
    Handler handler = Common.getHandler();
    handler.post(() -> {
      try {
        Activity mainActivity = UnityPlayer.currentActivity;
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(mainActivity);
        if(googleSignInAccount != null){
          // Starts the screen with REQUEST_LEADERBOARD, so a reconnect-required result comes back
          // through onActivityResult.
          Games.getAchievementsClient(mainActivity, googleSignInAccount).getAchievementsIntent()
            .addOnSuccessListener(intent -> mainActivity.startActivityForResult(intent, REQUEST_LEADERBOARD))
            .addOnFailureListener(e -> Log.Print("GPGS : showAchievements fail = " + e.toString()));
        } else {
          Log.Print("GPGS : not showAchievements googleSignInAccount is null");
        }
      }
      catch(Exception e) {
        Log.Print("GPGS : showAchievements exception = " + e.toString());
      }
    });
  }

  public static void showLeaderboards() {
    Log.Print("GPGS : showLeaderboards");
    Handler handler = Common.getHandler();
    handler.post(() -> {
      try {
        Activity mainActivity = UnityPlayer.currentActivity;
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(mainActivity);
        if(googleSignInAccount != null){
          // Shares the achievements screen's request code, so onActivityResult cannot tell these
          // two screens apart.
          Games.getLeaderboardsClient(mainActivity, googleSignInAccount)
            .getAllLeaderboardsIntent()
            .addOnSuccessListener(intent -> mainActivity.startActivityForResult(intent, REQUEST_LEADERBOARD))
            .addOnFailureListener(e -> Log.Print("GPGS : showLeaderboards fail = " + e.toString()));
        } else {
          Log.Print("GPGS : not authenticated google");
        }
      }
      catch(Exception e) {
        Log.Print("GPGS : showLeaderboards exception = " + e.toString());
      }
    });
  }

  public static void onResume() {
  }

  public static void onConnectToChannel() {
    Log.Print("GPGS : onConnectToChannel");
    // The recording check runs before the welcome popups are set up; showWelcome itself posts to
    // the handler, so popup setup happens later.
    UnityPluginCommon.checkRecordingAvailable();
    showWelcome();
  }

  public static void onDisconnectFromChannel() {
    Log.Print("GPGS : onDisconnectFromChannel");
    try{
      // Unlike the report and show methods, sign-out runs on the calling thread rather than on the
      // handler; its completion listener, tied to the activity, only logs.
      GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(UnityPlayer.currentActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
      googleSignInClient.signOut().addOnCompleteListener(UnityPlayer.currentActivity, (task) -> {Log.Print("GPGS : signOut");});
    } catch(Exception e) {
      Log.Print("GPGS : onDisconnectFromChannel exception = " + e.toString());
    }
    // Runs even if sign-out threw, because the exception is caught above.
    UnityPluginCommon.checkRecordingAvailable();
  }

  /**
   * Returns true whenever a last signed-in account is cached for the current activity. It returns
   * false when none is cached or the lookup throws, and it does nothing to check that the account
   * is still valid.
   */
  public static boolean isConnected() {
    try{
      Log.Print("GPGS : isConnected");
      GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
      if(googleSignInAccount != null) {
        Log.Print("GPGS : isConnected googleSignInAccount = " + googleSignInAccount.toString());
        return true;
      }
    } catch(Exception e) {
      Log.Print("GPGS : isConnected, error = " + e.toString());
    }
    return false;
  }


}

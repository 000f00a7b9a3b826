/*
 * Unity-facing bridge that registers itself with Common as an activity handler when the class
 * loads, and can open a feed share dialog for a link. postStatusUpdate builds and shows the dialog
 * on Common's handler, using the current Unity activity. The other hooks do nothing beyond
 * create's log line.
 */
package com.cynovia.unityplugins;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.FacebookSdk;
import com.facebook.internal.WebDialog;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

public class UnityPluginFacebook {

  static {
    Log.Print("Created Facebook plugin.");
    Common.addActivityHandler(UnityPluginFacebook.class);
  }

  public static void create() {
    Log.Print("UnityPluginFacebook create");
  }

  public static void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  public static void login() {

  }

  public static void postStatusUpdate(final String link) {
    // Returns without posting when the SDK is not initialized, so the caller gets no callback or
    // error, only a log line.
    if (!FacebookSdk.isInitialized()) {
      Log.Print("FacebookSDK not initial..");
      return;
    }

    Handler handler = Common.getHandler();
    handler.post(() -> {
      Bundle params = new Bundle();
      params.putString("link", link);
      WebDialog webDialog = new WebDialog.Builder(UnityPlayer.currentActivity, "feed", params)
          .build();

      // Cancelling only dismisses the dialog, and the completion values and any error are ignored.
      webDialog.setOnCancelListener((dialog) -> dialog.dismiss());
      webDialog.setOnCompleteListener((values, error) -> { });
      webDialog.show();
    });

  }
}

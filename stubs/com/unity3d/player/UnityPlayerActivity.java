// Stand-in for the Unity engine's activity: creates the player view and publishes itself as the current activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

  protected UnityPlayer mUnityPlayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mUnityPlayer = new UnityPlayer(this);
    setContentView(mUnityPlayer);
    UnityPlayer.currentActivity = this;
  }
}

// Stand-in for the Unity engine's player: a plain view; UnitySendMessage prints and records each message.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

  public static Activity currentActivity;

  /** Every message sent to the engine, oldest first, as {obj, method, msg}. */
  public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<>());

  public UnityPlayer(Context context) {
    super(context);
  }

  public static void UnitySendMessage(String obj, String method, String msg) {
    System.out.println("UnitySendMessage " + obj + "." + method + "(" + msg + ")");
    messages.add(new String[] {obj, method, msg});
  }
}

// Stand-in for Play Games' games client: keeps where popups go in Games.popupView and Games.popupGravity.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {

  GamesClient() {}

  public Task<Void> setViewForPopups(View view) {
    Games.popupView = view;
    return Tasks.forResult(null);
  }

  public Task<Void> setGravityForPopups(int gravity) {
    Games.popupGravity = gravity;
    return Tasks.forResult(null);
  }
}

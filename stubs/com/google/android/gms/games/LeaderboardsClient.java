// Stand-in for Play Games' leaderboards client: submitted scores are kept in Games.scores.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class LeaderboardsClient {

  public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";

  LeaderboardsClient() {}

  public void submitScore(String leaderboardId, long score) {
    synchronized (Games.scores) {
      // Every submitted score is kept in order, not just the best one as on Play Games.
      Games.scores.computeIfAbsent(leaderboardId, k -> new ArrayList<>()).add(score);
    }
  }

  public Task<Intent> getAllLeaderboardsIntent() {
    return Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
  }
}

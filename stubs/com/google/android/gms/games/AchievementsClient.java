// Stand-in for Play Games' achievements client: unlocked ids are kept in Games.unlockedAchievements.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {

  public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

  AchievementsClient() {}

  public void unlock(String achievementId) {
    Games.unlockedAchievements.add(achievementId);
  }

  public Task<Intent> getAchievementsIntent() {
    return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
  }
}

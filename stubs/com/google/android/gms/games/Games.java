// Stand-in for Play Games' entry point: hands out clients for a signed-in account; what they record lives here in memory.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class Games {

  /** Leaderboard id to the scores submitted to it, in order. */
  public static final Map<String, List<Long>> scores = Collections.synchronizedMap(new LinkedHashMap<>());
  /** Ids of unlocked achievements. */
  public static final Set<String> unlockedAchievements = Collections.synchronizedSet(new LinkedHashSet<>());
  /** Event id to the sum of its increments. */
  public static final Map<String, Long> eventTotals = Collections.synchronizedMap(new LinkedHashMap<>());
  /** True once the capture overlay intent has been handed out. */
  public static volatile boolean captureOverlayVisible;

  private Games() {}

  public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
    Objects.requireNonNull(account, "account");
    return new LeaderboardsClient();
  }

  public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
    Objects.requireNonNull(account, "account");
    return new AchievementsClient();
  }

  public static EventsClient getEventsClient(Activity activity, GoogleSignInAccount account) {
    Objects.requireNonNull(account, "account");
    return new EventsClient();
  }

  public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
    Objects.requireNonNull(account, "account");
    return new GamesClient();
  }

  public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
    Objects.requireNonNull(account, "account");
    return new VideosClient();
  }
}

// Stand-in for Play Games' video capture client: capture is supported; handing out the overlay intent makes the overlay visible.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class VideosClient {

  public static final String ACTION_SHOW_CAPTURE_OVERLAY = "com.google.android.gms.games.SHOW_CAPTURE_OVERLAY";

  VideosClient() {}

  public Task<Boolean> isCaptureSupported() {
    return Tasks.forResult(true);
  }

  public Task<Intent> getCaptureOverlayIntent() {
    Games.captureOverlayVisible = true;
    return Tasks.forResult(new Intent(ACTION_SHOW_CAPTURE_OVERLAY));
  }

  /** Nothing here starts a recording, so isCapturing() is false. */
  public Task<CaptureState> getCaptureState() {
    return Tasks.forResult(new CaptureState(Games.captureOverlayVisible, false));
  }
}

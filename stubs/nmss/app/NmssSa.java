// Stand-in for the app security module: one instance that keeps what it is given; cert values are hex SHA-256.
package nmss.app;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class NmssSa {

  private static final NmssSa INSTANCE = new NmssSa();

  private volatile Activity activity;
  private volatile Object callback;
  private volatile String runArgument;
  private volatile boolean detectFirst;
  private volatile boolean detectSecond;
  private volatile boolean resumed;

  private NmssSa() {}

  public static NmssSa getInstObj() {
    return INSTANCE;
  }

  public void init(Activity activity, Object callback) {
    this.activity = activity;
    this.callback = callback;
  }

  public void run(String argument) {
    runArgument = argument;
  }

  /** Hex SHA-256 of the argument's UTF-8 bytes. */
  public String getCertValue(String value) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) hex.append(String.format("%02x", b));
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  public void detectApkIntgError(boolean first, boolean second) {
    detectFirst = first;
    detectSecond = second;
  }

  public void onResume() {
    resumed = true;
  }

  public void onPause() {
    resumed = false;
  }

  public Activity getActivity() {
    return activity;
  }

  public Object getCallback() {
    return callback;
  }

  public String getRunArgument() {
    return runArgument;
  }

  public boolean getDetectFirst() {
    return detectFirst;
  }

  public boolean getDetectSecond() {
    return detectSecond;
  }

  public boolean isResumed() {
    return resumed;
  }
}

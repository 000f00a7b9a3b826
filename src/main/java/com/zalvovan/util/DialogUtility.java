/*
 * Looks up a game by its code with an HTTP GET, reads its package name, and offers a dialog that
 * either launches the installed app or opens its store page. All the work after the request runs
 * in the HttpAsyncTask callback. A bad response ends it with only a warning, and no dialog is
 * shown.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtility {

    private static final String TAG = DialogUtility.class.getName();

    /**
     * Looks the game up at gameInfoUrl, then asks whether to run it (when installed) or to install
     * it from the store.
     */
    public static void showRunorInstallGame(final Activity activity, String gameInfoUrl, final String gameCode, int adKey,
                                            final DialogInterface.OnDismissListener listener) {
        // The game code is the only request parameter. The callback gets the response code and
        // body.
        new HttpAsyncTask(gameInfoUrl, "GET").execute(Collections.singletonMap("gameCode", gameCode), (responseCode, response) -> {
            final String packageName;
            try {
                // The body must be a JSON object with a string "packageName". Otherwise nothing is
                // shown, and the dismiss listener is never called.
                packageName = new JSONObject(response).getString("packageName");
            } catch (JSONException e) {
                Log.w(TAG, "no game info for " + gameCode + ": " + response);
                return;
            }
            final Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            final Intent intent = launchIntent != null ? launchIntent
                    : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // The positive button's label follows the same choice as the intent. The listener runs
            // on any dismissal, including cancel.
            new AlertDialog.Builder(activity, Configuration.UIVIEW_DEFAULT_THEME)
                    .setMessage(gameCode)
                    .setPositiveButton(launchIntent != null ? "Run" : "Install", (dialog, which) -> activity.startActivity(intent))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setOnDismissListener(listener)
                    .show();
        });
    }
}

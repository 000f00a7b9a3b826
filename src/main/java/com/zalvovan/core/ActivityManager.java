package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalvovan.uiview.WebViewPlugin;

/**
 * Holds the game's activity for the SDK, and takes the deep links that reach the SDK.
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private Activity activity;

    public static ActivityManager getInstance() {
        return instance;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getApplicationContext() {
        return activity == null ? null : activity.getApplicationContext();
    }

    /**
     * The SDK's deep-link entry: the intent's link goes to the web-view kits.
     */
    public void onNewIntent(Intent intent) {
        WebViewPlugin.onDeepLink(activity, intent.getData());
    }
}

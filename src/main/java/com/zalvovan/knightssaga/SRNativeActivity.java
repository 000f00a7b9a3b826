/*
 * Hosts the Unity player in a portrait activity and forwards its lifecycle, result, intent and
 * permission callbacks to Common so that layer sees the same events. On a configuration change it
 * also logs the new screen metrics and sends the screen layout value to the Unity side, and on
 * regaining focus it calls UnityPluginCommon.hideNavigationWithDelay.
 */
package com.zalvovan.knightssaga;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.cynovia.unityplugins.UnityPluginCommon;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class SRNativeActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Common Initialize
        Log.onCreate(UnityPlayer.currentActivity.getApplicationContext());

        // Runs after Log.onCreate, so Log is already initialized from the application context when
        // Common starts.
        Common.onCreate();

        // The layoutInDisplayCutoutMode field exists only from API 28, hence the guard; the change
        // takes effect only once the attributes are passed back through setAttributes.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P ) {
            // Notch
            // LayoutInDisplayCutoutMode.SHORT_EDGES : Use the short edge region on the device where the cutout is enabled
            // LayoutInDisplayCutoutMode.NEVER : Never use the camera region
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onDestroy() {
        // Common is torn down before super.onDestroy, the reverse of the other callbacks, which
        // forward only after the base call returns.
        Common.onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Common.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Common.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Common.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Common.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Common.onConfigurationChanged(newConfig);

        // The last value logged is whether the inherited mUnityPlayer field is set at this point.
        Log.Print("[SCREEN::FOLD] screenWidthDp " + newConfig.screenWidthDp
                + " screenHeightDp " + newConfig.screenHeightDp
                + " smallestScreenWidthDp " + newConfig.smallestScreenWidthDp
                + " screenLayout " + newConfig.screenLayout
                + " " + ((mUnityPlayer != null)? "true" : "false")
        );

        // Sends the screenLayout bit field as a decimal string to the Unity object named Plugin
        // Callback Object, which must exist in the scene for the message to arrive.
        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnCheckScreenLayoutChanged", Integer.toString(newConfig.screenLayout));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only gaining focus triggers the call; losing focus does nothing here.
        if (hasFocus) {
            UnityPluginCommon.hideNavigationWithDelay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        Common.onActivityResult(requestCode, resultCode, data);        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Common.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Common.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results go straight to Common without calling the superclass method.
        Common.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Common.onLowMemory();
    }
}

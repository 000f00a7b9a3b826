/*
 * Registers the class for activity callbacks when it loads; create then asks the Unity side to
 * initialize IronSource, and the lifecycle hooks do nothing.
 */
package com.cynovia.unityplugins;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

public class UnityPluginThirdParty {

	static
	{
		Log.Print("Created ThirdParty plugin.");
		Common.addActivityHandler(UnityPluginThirdParty.class);
	}

	public static void onStart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void create() {
		try {
			// Unity routes this message by GameObject and method name, so both strings must match
			// the scene.
			UnityPlayer.UnitySendMessage("Plugin Callback Object", "IronSourceInitialize", "IronSourceInitialize");
			Log.Print("[UnityPluginThirdParty] Init IronSource");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

/*
 * Forwards Unity calls to the shared NmssSa security instance. Loading the class registers it for
 * activity callbacks; create initializes the module with the current Unity activity, and the other
 * methods pass their arguments straight through. Only the resume and pause hooks check for a null
 * instance, and they do nothing when it is missing.
 */
package com.cynovia.unityplugins;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import nmss.app.NmssSa;

public class UnityPluginZalvovanSecurity
{
	static {
		Log.Print("Created netmarbles security plugin.");
		Common.addActivityHandler(UnityPluginZalvovanSecurity.class);
	}

	public static void create() {
		NmssSa.getInstObj().init(UnityPlayer.currentActivity, null);
	}

	// Only the first argument is passed on to the security module.
	public static void initSecurity(String obj, String method, String callbackMethod) {
		NmssSa.getInstObj().run(obj);
	}

	public static String getCertValue(String obj) {
		return NmssSa.getInstObj().getCertValue(obj);
	}

	public static void detectAppFalsification(boolean obj, boolean method) {
		NmssSa.getInstObj().detectApkIntgError(obj, method);
	}

	public static void onResume() {
		NmssSa instance = NmssSa.getInstObj();
		if (instance == null)
			return;

		instance.onResume();
	}

	public static void onPause() {
		NmssSa instance = NmssSa.getInstObj();
		if (instance == null)
			return;

		instance.onPause();
	}
}

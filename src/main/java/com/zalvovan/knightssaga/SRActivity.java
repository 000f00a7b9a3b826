/*
 * Empty subclass of UnityPlayerNativeActivity that adds no behavior.
 */
package com.zalvovan.knightssaga;

import com.unity3d.player.UnityPlayerNativeActivity;

public class SRActivity extends UnityPlayerNativeActivity {
	
}

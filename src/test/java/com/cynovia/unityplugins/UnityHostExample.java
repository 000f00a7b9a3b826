/*
 * Runs every plugin's create, then one pass through the main session features in order, waiting on
 * each step's answer before the next. At the end it prints the messages Unity received.
 */
package com.cynovia.unityplugins;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;

/**
 * The start of the program (README): does Unity's part against SRNativeActivity and the platform
 * server stand-in, and prints every message Unity hears. Left out of the default test run:
 * mvn -B test -Dtest=UnityHostExample
 */
public class UnityHostExample extends UnityHostTestBase {

    @Test
    public void run() {
        UnityPluginCommon.create();
        UnityPluginZalvovanS.create();
        // InitIAP is called here before setZone and signIn.
        UnityPluginZalvovanSIAP.InitIAP(true);
        UnityPluginGooglePlus.create();
        UnityPluginFacebook.create();
        UnityPluginZalvovanSecurity.create();
        UnityPluginThirdParty.create();

        UnityPluginZalvovanS.setLanguage("en");
        UnityPluginZalvovanS.setZone("sample", "dev", 6, 300);
        awaitMessage("OnSetZone");
        UnityPluginZalvovanS.signIn();
        awaitMessage("OnSignIn");
        System.out.println("country " + UnityPluginZalvovanS.getCountryCode() + ", region " + UnityPluginZalvovanS.getRegion()
                + ", version " + UnityPluginCommon.getBundleVersion());

        UnityPluginZalvovanS.connectToChannel(2);
        awaitMessage("OnConnectToChannel");
        UnityPluginZalvovanS.requestChannelProfile(2);
        awaitMessage("OnRequestProfile");
        UnityPluginZalvovanS.issueOTP();
        awaitMessage("OnOTPIssued");
        UnityPluginZalvovanS.setAllowPushNotification(true, false, true);
        // Setting push flags has no answering message here, so the step waits until the server has
        // recorded /push/set before asking for the flags back.
        await(() -> !server.received("/push/set").isEmpty());
        UnityPluginZalvovanS.getAllowPushNotification();
        awaitMessage("OnGetAllowPushNotification");
        UnityPluginZalvovanS.showCouponView();
        awaitMessage("OnViewOpened");

        // Each message array holds the method name at index 1 and the text at index 2, the same
        // layout sent() reads.
        System.out.println("Unity received " + UnityPlayer.messages.size() + " messages:");
        for (String[] message : UnityPlayer.messages) {
            System.out.println("  " + message[1] + " \"" + message[2] + "\"");
        }
    }
}

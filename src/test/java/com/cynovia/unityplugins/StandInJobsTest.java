/*
 * Exercises the billing, security, third-party, Facebook, Play Games and recording plugins.
 * Billing is shaped with IAP.addProductForTest and IAP.setPaysForTest. Results are read from the
 * messages sent to Unity, from static state on IAP, NmssSa and Games, and from Robolectric shadows
 * that record dialogs and started activities. Each test starts from the base class's reset, so the
 * store has no products and does not pay until a test says otherwise.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.internal.WebDialog;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.VideosClient;

import java.util.Arrays;
import java.util.Collections;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import nmss.app.NmssSa;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class StandInJobsTest extends UnityHostTestBase {

    // Billing, unpaid store: no AntiFraud before InitIAP, InitIAP once in dev, no-product error, one SKU request, failed purchase.
    @Test
    public void billingUnpaid() throws Exception {
        // AntiFraud called before InitIAP and sign-in yields neither a success nor a failure
        // message, even after the looper is drained.
        UnityPluginZalvovanSIAP.AntiFraud("1");
        idle();
        assertTrue(sent("OnFraudResultSuccess").isEmpty() && sent("OnFraudResultFailed").isEmpty());

        // signIn already leaves the IAP zone at "dev". InitIAP(false) then runs once and keeps it.
        signIn();
        assertEquals("dev", IAP.getZone());
        UnityPluginZalvovanSIAP.InitIAP(false);
        idle();
        assertEquals("dev", IAP.getZone());
        // With no products, OnGetProducts is a one-element JSON array holding an error object
        // instead of products.
        JSONArray error = new JSONArray(sent("OnGetProducts").get(0));
        assertEquals(1, error.length());
        assertEquals("2", error.getJSONObject(0).getString("errorcode"));
        assertEquals("no products", error.getJSONObject(0).getString("errormessage"));

        // A product added after the first listing plus RequestSkuList("again") does not bring a
        // second OnGetProducts. While the store does not pay, Purchase answers OnPurchaseFailed
        // "3" and never OnPurchase.
        IAP.addProductForTest(new IAPSku("gem", "USD", 0.99, "$", "$0.99"));
        UnityPluginZalvovanSIAP.RequestSkuList("again");
        UnityPluginZalvovanSIAP.Purchase("gem", "payload");
        assertEquals("3", awaitMessage("OnPurchaseFailed"));
        assertEquals(1, sent("OnGetProducts").size());
        assertTrue(sent("OnPurchase").isEmpty());
    }

    // Billing, paying store: products listed, purchase, remaining transactions, consume, anti-fraud.
    @Test
    public void billingPaid() throws Exception {
        // Products added before signIn are listed in the order they were added. The first entry's
        // JSON text fixes both the key names and their order.
        IAP.addProductForTest(new IAPSku("gem", "USD", 0.99, "$", "$0.99"));
        IAP.addProductForTest(new IAPSku("gold", "KRW", 1200, "W", "W1,200"));
        signIn();
        JSONArray products = new JSONArray(sent("OnGetProducts").get(0));
        assertEquals(2, products.length());
        assertEquals("{\"itemid\":\"gem\",\"localcurrency\":\"USD\",\"price\":0.99,\"currencysymbol\":\"$\",\"dispamount\":\"$0.99\"}",
                products.getJSONObject(0).toString());
        assertEquals("gold", products.getJSONObject(1).getString("itemid"));

        // From here on the store completes purchases.
        IAP.setPaysForTest(true);
        UnityPluginZalvovanSIAP.Purchase("gold", "payload");
        JSONArray bought = new JSONArray(awaitMessage("OnPurchase"));
        assertEquals(1, bought.length());
        assertEquals("gold", bought.getJSONObject(0).getString("itemId"));
        assertEquals("payload", bought.getJSONObject(0).getString("userPayload"));
        // The transaction id is reused below for remaining transactions, consume and anti-fraud.
        String tid = bought.getJSONObject(0).getString("transactionId");

        // The remaining transactions repeat the purchase exactly until it is consumed, and then
        // the answer is "".
        UnityPluginZalvovanSIAP.GetRemainTransactions();
        assertEquals(bought.toString(), awaitMessage("OnGetRemainTransactions"));
        UnityPluginZalvovanSIAP.Consume(false, tid);
        assertEquals("[{\"transactionId\":\"" + tid + "\"}]", awaitMessage("OnConsume"));
        UnityPluginZalvovanSIAP.GetRemainTransactions();
        assertEquals("", awaitMessage("OnGetRemainTransactions"));

        // AntiFraud on the real id reports "0" as success. The altered id reports "5" as failure,
        // and each arrives exactly once.
        UnityPluginZalvovanSIAP.AntiFraud(tid);
        UnityPluginZalvovanSIAP.AntiFraud(tid + "9");
        assertEquals(Collections.singletonList("0"), sent("OnFraudResultSuccess"));
        assertEquals(Collections.singletonList("5"), sent("OnFraudResultFailed"));
    }

    // Security: init with the activity, run, cert values, falsification flags, lifecycle.
    @Test
    public void security() {
        // The NmssSa instance is fetched before create, so assertSame proves create handed it this
        // activity.
        NmssSa sa = NmssSa.getInstObj();
        UnityPluginZalvovanSecurity.create();
        assertSame(activity, sa.getActivity());
        UnityPluginZalvovanSecurity.initSecurity("obj", "method", "callback");
        assertEquals("obj", sa.getRunArgument());
        // getCertValue is stable for one key and differs between keys.
        String cert = UnityPluginZalvovanSecurity.getCertValue("x");
        assertEquals(cert, UnityPluginZalvovanSecurity.getCertValue("x"));
        assertNotEquals(cert, UnityPluginZalvovanSecurity.getCertValue("y"));
        UnityPluginZalvovanSecurity.detectAppFalsification(true, false);
        assertTrue(sa.getDetectFirst());
        assertFalse(sa.getDetectSecond());
        // Pausing and resuming the activity reaches NmssSa.
        controller.pause();
        assertFalse(sa.isResumed());
        controller.resume();
        assertTrue(sa.isResumed());
    }

    // Third party: create asks Unity to initialize IronSource.
    @Test
    public void thirdParty() {
        UnityPluginThirdParty.create();
        // create sends exactly one message, to the method "IronSourceInitialize".
        assertEquals(Collections.singletonList("IronSourceInitialize"), sent("IronSourceInitialize"));
    }

    // Facebook: no dialog before the SDK is initialized; after signIn the feed dialog loads the link.
    @Test
    public void facebookPost() {
        UnityPluginFacebook.postStatusUpdate("http://example.com/a");
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        signIn();
        UnityPluginFacebook.postStatusUpdate("http://example.com/b");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog && dialog.isShowing());
        // The feed dialog's WebView is the first child of its content view. Its last loaded URL
        // carries the posted link as the "link" parameter.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/dialog/feed", url.getPath());
        assertEquals("http://example.com/b", url.getQueryParameter("link"));
    }

    // Play Games: reports dropped before sign-in, kept after; UI intents for 1533; reconnect-required disconnects.
    @Test
    public void playGames() {
        // Reports made before Google is connected leave all three Games maps empty.
        assertFalse(UnityPluginGooglePlus.isConnected());
        report();
        assertTrue(Games.scores.isEmpty() && Games.unlockedAchievements.isEmpty() && Games.eventTotals.isEmpty());

        signIn();
        UnityPluginZalvovanS.connectToChannel(2);
        awaitMessage("OnConnectToChannel");
        assertTrue(UnityPluginGooglePlus.isConnected());
        // After connecting, both scores for "lb" are kept in order, while the two event increments
        // are summed: 2 + 3 = 5.
        report();
        assertEquals(Collections.singletonMap("lb", Arrays.asList(10L, 20L)), Games.scores);
        assertEquals(Collections.singleton("ach"), Games.unlockedAchievements);
        assertEquals(Collections.singletonMap("ev", 5L), Games.eventTotals);

        UnityPluginGooglePlus.showAchievements();
        idle();
        // Both the achievements and the leaderboards screen are started for result with request
        // code 1533.
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(1533, achievements.requestCode);
        UnityPluginGooglePlus.showLeaderboards();
        idle();
        IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, leaderboards.intent.getAction());
        assertEquals(1533, leaderboards.requestCode);

        // Handing RESULT_RECONNECT_REQUIRED back for that request makes the plugin disconnect and
        // tell Unity through OnDisconnectFromChannel.
        shadowOf(activity).receiveResult(leaderboards.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        awaitMessage("OnDisconnectFromChannel");
        assertFalse(UnityPluginGooglePlus.isConnected());
    }

    /**
     * Sends two scores, one achievement and two event increments, then drains the looper so queued
     * reports run before the caller checks Games.
     */
    private static void report() {
        UnityPluginGooglePlus.reportScore("lb", 10);
        UnityPluginGooglePlus.reportScore("lb", 20);
        UnityPluginGooglePlus.reportAchivement("ach");
        UnityPluginGooglePlus.reportEvent("ev", 2);
        UnityPluginGooglePlus.reportEvent("ev", 3);
        idle();
    }

    // Recording: unavailable until the profile request; then the overlay for 777 and the state on the next resume.
    @Test
    public void recording() {
        signIn();
        UnityPluginZalvovanS.connectToChannel(2);
        awaitMessage("OnConnectToChannel");
        // Before requestChannelProfile, prepareRecording starts no activity.
        UnityPluginCommon.prepareRecording();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        UnityPluginZalvovanS.requestChannelProfile(2);
        awaitMessage("OnRequestProfile");
        UnityPluginCommon.prepareRecording();
        idle();
        // Once the profile has been requested, prepareRecording starts the capture overlay with
        // code 777. It is not yet prepared, and Unity has not been told.
        IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideosClient.ACTION_SHOW_CAPTURE_OVERLAY, overlay.intent.getAction());
        assertEquals(777, overlay.requestCode);
        assertFalse(UnityPluginCommon.isPreparedForRecording());
        assertTrue(sent("OnUpdateRecordingState").isEmpty());

        // The next pause and resume is what sends OnUpdateRecordingState "" and marks the plugin
        // as prepared but not recording.
        controller.pause().resume();
        idle();
        assertEquals(Collections.singletonList(""), sent("OnUpdateRecordingState"));
        assertTrue(UnityPluginCommon.isPreparedForRecording());
        assertFalse(UnityPluginCommon.isCurrentlyRecording());
    }
}

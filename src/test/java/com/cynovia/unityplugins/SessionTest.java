/*
 * Drives the session plugin the way Unity would, by calling UnityPluginZalvovanS statics. Each
 * test then checks the text of the message Unity receives, or what PlatformServer recorded for an
 * endpoint. Every test starts from the reset state the base class builds, so most begin with
 * create, setZone and signIn before the feature under test. Answers come back asynchronously, so
 * each call that is answered by a message is followed by awaitMessage on that method name before
 * anything is asserted.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zalvovan.Configuration;
import com.zalvovan.Profile;
import com.zalvovan.Session;
import com.zalvovan.core.ConfigurationImpl;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.m.billing.raven.refer.IAP;

import org.json.JSONObject;
import org.junit.Test;

import platformserver.PlatformServer;

public class SessionTest extends UnityHostTestBase {

    // setLanguage maps Unity's code to the SDK language; unknown codes give NONE.
    @Test
    public void languageCodes() {
        // The idle call drains the main looper before reading back, so any work setLanguage queued
        // there has already run.
        UnityPluginZalvovanS.setLanguage("ko");
        idle();
        assertEquals("ko", UnityPluginZalvovanS.getLanguage());
        UnityPluginZalvovanS.setLanguage("xx");
        idle();
        // The unknown code is read from Configuration rather than the plugin getter, which shows
        // the SDK itself ended up with NONE.
        assertEquals(Configuration.Language.NONE, Configuration.getLanguage());
    }

    // setZone sets the SDK up once (session, logs, billing in test mode); later calls only answer.
    @Test
    public void setZoneOnce() {
        // The Session is captured before setZone so the test can prove setZone replaced it.
        Session before = Session.getInstance();
        // Game code, SDK logging and debug logging are all turned off first, so the assertions
        // below show that setZone itself turned them back on.
        Configuration.setGameCode(null);
        Configuration.setUseLog(false);
        com.cynovia.common.Log.debug = false;
        UnityPluginZalvovanS.create();
        UnityPluginZalvovanS.setZone("sample", "dev", 6, 300);
        // An empty text is the success answer for OnSetZone.
        assertEquals("", awaitMessage("OnSetZone"));
        Session session = Session.getInstance();
        assertNotSame(before, session);
        assertEquals("sample", Configuration.getGameCode());
        assertTrue(ConfigurationImpl.getInstance().getUseLog());
        assertTrue(com.cynovia.common.Log.debug);
        assertEquals("dev", IAP.getZone());
        // This second call passes different values and still answers "", but the Session, game
        // code and logging from the first call all stay.
        UnityPluginZalvovanS.setZone("other", "real", 4, 60);
        assertEquals("", awaitMessage("OnSetZone"));
        assertSame(session, Session.getInstance());
        assertEquals("sample", Configuration.getGameCode());
        assertTrue(ConfigurationImpl.getInstance().getUseLog());
        // The third setZone argument is the OTP length: the otp test passes 8 and gets an 8-digit
        // code. It stays 6 here, so the second call's 4 was ignored.
        assertEquals(6, Session.OTP_LENGTH);
    }

    // signIn: device key → player id, server down → failure code, session values from server and device.
    @Test
    public void signInWithDeviceKey() throws Exception {
        UnityPluginZalvovanS.create();
        UnityPluginZalvovanS.setZone("sample", "dev", 6, 300);
        awaitMessage("OnSetZone");
        // Signing in with the server stopped makes the failure code arrive as the OnSignInFailed
        // text.
        server.stop();
        UnityPluginZalvovanS.signIn();
        assertEquals("65537", awaitMessage("OnSignInFailed"));
        // The restarted server is stored back in the field, so later received() calls read this
        // new instance.
        server = PlatformServer.start(serverUrl());

        // The default locale is saved so it can be restored. Under US the first sign-in fixes the
        // joined country and the region "america".
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
        String id = signIn();
        String token = UnityPluginZalvovanS.getGameToken();
        assertEquals("america", UnityPluginZalvovanS.getRegion());
        // Signing in again under KOREA returns the same player id, because the stored device key
        // is reused. Country becomes KR and region asia, while the joined country stays US.
        Locale.setDefault(Locale.KOREA);
        UnityPluginZalvovanS.signIn();
        assertEquals(id, awaitMessage("OnSignIn"));
        // The locale is restored before the remaining assertions, so a failure among them does not
        // leave KOREA as the default.
        Locale.setDefault(locale);
        assertTrue(id.matches("P\\d+"));
        // Each sign-in gets a fresh 32-character game token.
        assertNotEquals(token, UnityPluginZalvovanS.getGameToken());
        assertEquals(32, UnityPluginZalvovanS.getGameToken().length());
        assertEquals("KR", UnityPluginZalvovanS.getCountryCode());
        assertEquals("US", UnityPluginZalvovanS.getJoinedCountryCode());
        assertEquals("asia", UnityPluginZalvovanS.getRegion());

        // Only the two sign-ins made after the restart are on this server instance. Both carried
        // the same deviceKey, which is also the key the plugin reports.
        List<JSONObject> sent = server.received("/session/signIn");
        assertEquals(2, sent.size());
        assertEquals(sent.get(0).getString("deviceKey"), UnityPluginZalvovanS.getNMDeviceKey());
        assertEquals(sent.get(0).getString("deviceKey"), sent.get(1).getString("deviceKey"));
        assertEquals(TimeZone.getDefault().getID(), UnityPluginZalvovanS.getTimeZone());

        // Called on the test thread the ADID comes back "". A worker thread gets a non-empty one,
        // and join makes sure that worker has finished before its value is read.
        assertEquals("", UnityPluginZalvovanS.getPlatformADID());
        AtomicReference<String> adid = new AtomicReference<>();
        Thread thread = new Thread(() -> adid.set(UnityPluginZalvovanS.getPlatformADID()));
        thread.start();
        thread.join();
        assertFalse(adid.get().isEmpty());
    }

    // GooglePlus connect, channel id, profile and disconnect; unknown codes, Facebook and GameCenter fail.
    @Test
    public void channels() throws Exception {
        String me = signIn();
        // Channel 2 connects and answers "". The id it reports locally must match the channelID
        // sent to /channel/connect.
        UnityPluginZalvovanS.connectToChannel(2);
        assertEquals("", awaitMessage("OnConnectToChannel"));
        String google = UnityPluginZalvovanS.getChannelId(2);
        assertFalse(google.isEmpty());
        assertEquals(google, server.received("/channel/connect").get(0).getString("channelID"));
        UnityPluginZalvovanS.requestChannelProfile(2);
        // The profile answer is JSON text whose playerID and channelID tie back to this player and
        // the Google connection.
        JSONObject profile = new JSONObject(awaitMessage("OnRequestProfile"));
        assertEquals(me, profile.getString("playerID"));
        assertEquals(google, profile.getString("channelID"));
        assertFalse(profile.getString("name").isEmpty());
        assertEquals("", profile.getString("imageURL"));
        assertEquals(2, profile.getInt("channelCode"));

        // After a disconnect the channel id is "" and no Google account stays signed in.
        // Disconnecting a second time fails, and the failure code arrives as the message text.
        UnityPluginZalvovanS.disconnectFromChannel(2);
        assertEquals("", awaitMessage("OnDisconnectFromChannel"));
        assertEquals("", UnityPluginZalvovanS.getChannelId(2));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        UnityPluginZalvovanS.disconnectFromChannel(2);
        assertEquals("327681", awaitMessage("OnDisconnectFromChannelFailed"));

        // Unknown code 9 fails in two different shapes: "{}" for connect and "-1" for disconnect.
        UnityPluginZalvovanS.connectToChannel(9);
        assertEquals("{}", awaitMessage("OnConnectToChannelFailed"));
        UnityPluginZalvovanS.disconnectFromChannel(9);
        assertEquals("-1", awaitMessage("OnDisconnectFromChannelFailed"));
        // Channels 1 and 3 fail with a result code and an empty playerId, both in the same JSON
        // shape.
        UnityPluginZalvovanS.connectToChannel(1);
        assertEquals("{\"result\":65539,\"playerId\":\"\"}", awaitMessage("OnConnectToChannelFailed"));
        UnityPluginZalvovanS.connectToChannel(3);
        assertEquals("{\"result\":65538,\"playerId\":\"\"}", awaitMessage("OnConnectToChannelFailed"));
    }

    // 327682 (Google id owned by another player): Load switches player, Cancel signs Google out; 327683; option not offered.
    @Test
    public void channelConflicts() throws Exception {
        String first = signIn();
        UnityPluginZalvovanS.connectToChannel(2);
        awaitMessage("OnConnectToChannel");
        String google = UnityPluginZalvovanS.getChannelId(2);
        // Clearing the "zalvovan_sdk" preferences makes the next signIn return a different player,
        // as asserted below. That gives a second player who then tries the Google id the first
        // player owns.
        activity.getSharedPreferences("zalvovan_sdk", Context.MODE_PRIVATE).edit().clear().commit();
        UnityPluginZalvovanS.signIn();
        assertNotEquals(first, awaitMessage("OnSignIn"));
        UnityPluginZalvovanS.connectToChannel(2);
        // The failure text names the player who already holds the Google id, here first.
        assertEquals("{\"result\":327682,\"playerId\":\"" + first + "\"}", awaitMessage("OnConnectToChannelFailed"));
        // Choosing LoadChannelConnection answers "". After idle, the first OnRequestProfile of
        // this test (none was asked for earlier) shows the session has switched to first.
        UnityPluginZalvovanS.selectChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection.getValue());
        assertEquals("", awaitMessage("OnSelectChannelConnectOption"));
        idle();
        JSONObject profile = new JSONObject(sent("OnRequestProfile").get(0));
        assertEquals(first, profile.getString("playerID"));
        assertEquals(google, profile.getString("channelID"));
        assertEquals(google, UnityPluginZalvovanS.getChannelId(2));

        // A fresh player hits the same conflict again, but this time chooses Cancel, which signs
        // Google out and leaves no channel id.
        activity.getSharedPreferences("zalvovan_sdk", Context.MODE_PRIVATE).edit().clear().commit();
        UnityPluginZalvovanS.signIn();
        awaitMessage("OnSignIn");
        UnityPluginZalvovanS.connectToChannel(2);
        assertEquals("{\"result\":327682,\"playerId\":\"" + first + "\"}", awaitMessage("OnConnectToChannelFailed"));
        UnityPluginZalvovanS.selectChannelConnectOption(Session.ChannelConnectOptionType.Cancel.getValue());
        assertEquals("", awaitMessage("OnSelectChannelConnectOption"));
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals("", UnityPluginZalvovanS.getChannelId(2));

        // Channel 4 connects once and then fails with 327683 on a second try. Because no option is
        // offered for that failure, choosing one fails, and the answer echoes the chosen option.
        UnityPluginZalvovanS.connectToChannel(4);
        awaitMessage("OnConnectToChannel");
        assertFalse(UnityPluginZalvovanS.getChannelId(4).isEmpty());
        UnityPluginZalvovanS.connectToChannel(4);
        assertEquals("{\"result\":327683,\"playerId\":\"\"}", awaitMessage("OnConnectToChannelFailed"));
        UnityPluginZalvovanS.selectChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection.getValue());
        assertEquals("{\"result\":65539,\"option\":1}", awaitMessage("OnSelectChannelConnectOptionFailed"));
    }

    // SetCharacter, SetCharacterTag and SetPlayerProfile (create first, update next) reach Profile and the server.
    @Test
    public void profileAndForum() throws Exception {
        signIn();
        // SetCharacter applies synchronously, so Profile is read without waiting.
        UnityPluginZalvovanS.SetCharacter("c1");
        assertEquals("c1", Profile.getCharacterID());
        UnityPluginZalvovanS.SetCharacterTag("{\"lv\":3}", "c1");
        // The tag request is sent from another thread, so the test polls until the server has
        // recorded it.
        await(() -> server.received("/profile/tag").size() == 1);
        JSONObject tag = server.received("/profile/tag").get(0);
        assertEquals("c1", tag.getString("characterID"));
        assertEquals("{\"lv\":3}", tag.getString("tag"));

        // The arguments are character id, name, image URL, status, character list and info. The
        // first call creates both the player and the character.
        UnityPluginZalvovanS.SetPlayerProfile("c1", "Knight", "http://img/1", "A", "", "info1");
        // Only the character request is waited for. The player/create read below relies on that
        // request being recorded no later than it.
        await(() -> server.received("/forum/character/create").size() == 1);
        JSONObject player = server.received("/forum/player/create").get(0).getJSONObject("player");
        // The empty character-list argument reaches the server as "[]".
        assertEquals("[]", player.getString("characterList"));
        assertEquals("Knight", player.getString("playerName"));
        assertEquals("info1", player.getString("playerInfo"));
        assertEquals("http://img/1", server.received("/forum/character/create").get(0)
                .getJSONObject("character").getString("characterImgUrl"));

        // The second call takes the update endpoints. Its "[\"c1\"]" list still arrives as "[]",
        // and the create counts stay at one.
        UnityPluginZalvovanS.SetPlayerProfile("c1", "Knight2", "http://img/2", "B", "[\"c1\"]", "info2");
        await(() -> server.received("/forum/character/update").size() == 1);
        player = server.received("/forum/player/update").get(0).getJSONObject("player");
        assertEquals("Knight2", player.getString("playerName"));
        assertEquals("B", player.getString("statusCd"));
        assertEquals("[]", player.getString("characterList"));
        JSONObject character = server.received("/forum/character/update").get(0);
        assertEquals("c1", character.getString("characterId"));
        assertEquals("Knight2", character.getJSONObject("character").getString("characterName"));
        assertEquals(1, server.received("/forum/player/create").size());
        assertEquals(1, server.received("/forum/character/create").size());
    }

    // OTP: issue, look up from another device (right and wrong code), copy (wrong, then right).
    @Test
    public void otp() throws Exception {
        UnityPluginZalvovanS.create();
        // setZone takes OTP length 8 and lifetime 120 here, and both show up below: an 8-digit
        // code and lifeCycle 120.
        UnityPluginZalvovanS.setZone("sample", "dev", 8, 120);
        awaitMessage("OnSetZone");
        UnityPluginZalvovanS.signIn();
        String issuer = awaitMessage("OnSignIn");
        UnityPluginZalvovanS.issueOTP();
        String otp = awaitMessage("OnOTPIssued");
        assertTrue(otp.matches("\\d{8}"));
        assertEquals(120, server.received("/otp/issue").get(0).getInt("lifeCycle"));

        // Clearing the preferences gives a second player, who looks up the first player's code as
        // if from another device.
        activity.getSharedPreferences("zalvovan_sdk", Context.MODE_PRIVATE).edit().clear().commit();
        UnityPluginZalvovanS.signIn();
        assertNotEquals(issuer, awaitMessage("OnSignIn"));
        // The right code answers the issuer's id with error 0.
        UnityPluginZalvovanS.requestOTPInfo(otp);
        assertEquals("{\"playerID\":\"" + issuer + "\",\"error\":0}", awaitMessage("OnOTPInfo"));
        // A wrong code answers an error, an empty playerID, failCount 1 and an empty
        // retryDateTime.
        UnityPluginZalvovanS.requestOTPInfo("wrong");
        JSONObject info = new JSONObject(awaitMessage("OnOTPInfo"));
        assertEquals(393219, info.getInt("error"));
        assertEquals("", info.getString("playerID"));
        assertEquals(1, info.getInt("failCount"));
        assertEquals("", info.getString("retryDateTime"));

        // Copying with a wrong code answers the error code as text. The right code answers "" and
        // switches the session to the issuer.
        UnityPluginZalvovanS.copyPlayerIDWithOTP("wrong");
        assertEquals("393219", awaitMessage("OnOTPCopied"));
        UnityPluginZalvovanS.copyPlayerIDWithOTP(otp);
        assertEquals("", awaitMessage("OnOTPCopied"));
        assertEquals(issuer, Session.getInstance().getPlayerID());
    }

    // Push flags round-trip through the server as "1|0|1", a get made right after a set answers what was set; before sign-in the answer is "".
    @Test
    public void push() {
        UnityPluginZalvovanS.create();
        UnityPluginZalvovanS.setZone("sample", "dev", 6, 300);
        awaitMessage("OnSetZone");
        // Before signIn the get answers "".
        UnityPluginZalvovanS.getAllowPushNotification();
        assertEquals("", awaitMessage("OnGetAllowPushNotification"));
        signIn();
        // Taking i mod 2, 3 and 5 over 40 rounds gives all eight flag combinations. For example,
        // i=0 gives "1|1|1", i=1 gives "0|0|0" and i=3 gives "0|1|0".
        for (int i = 0; i < 40; i++) {
            boolean notice = i % 2 == 0, advertise = i % 3 == 0, night = i % 5 == 0;
            UnityPluginZalvovanS.setAllowPushNotification(notice, advertise, night);
            UnityPluginZalvovanS.getAllowPushNotification();
            assertEquals((notice ? "1|" : "0|") + (advertise ? "1|" : "0|") + (night ? "1" : "0"), awaitMessage("OnGetAllowPushNotification"));
        }
    }
}

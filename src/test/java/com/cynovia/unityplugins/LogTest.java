/*
 * Tests the logging paths. The zone decides whether com.zalvovan.Log reaches Android's log, which
 * is checked through ShadowLog. sendLog posts game logs to the fake server's /log/game.
 * getElements sends the common fields to Unity. CoreLog builds its default context from the live
 * session and Configuration and attaches it to platform logs. The tests use the base class's
 * signIn, server, await and sent helpers.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.zalvovan.Configuration;
import com.zalvovan.log.CoreLog;
import com.zalvovan.logger.LogConst;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class LogTest extends UnityHostTestBase {

    // The SDK writes to Android's log only in the "dev" zone.
    @Test
    public void sdkLogFollowsTheZone() throws Exception {
        // The test waits for Unity's OnSetZone answer before logging.
        UnityPluginZalvovanS.setZone("sample", "real", 6, 300);
        awaitMessage("OnSetZone");
        com.zalvovan.Log.d("LogTest", "real");
        // In the real zone even a debug call leaves no entry for the tag.
        assertTrue(ShadowLog.getLogsForTag("LogTest").isEmpty());

        // Clears the plugin's static session, so the second setZone starts with none left from the
        // first.
        setStatic(UnityPluginZalvovanS.class, "session", null);
        UnityPluginZalvovanS.setZone("sample", "dev", 6, 300);
        awaitMessage("OnSetZone");
        com.zalvovan.Log.w("LogTest", "dev");
        // In the dev zone the entry appears, and get(0) is it because nothing was logged under
        // this tag before.
        assertEquals("dev", ShadowLog.getLogsForTag("LogTest").get(0).msg);
    }

    // A game log reaches the server with its fields, the JSON's keys (nested as objects) and the player id; bad JSON is dropped.
    @Test
    public void sendLogReachesTheServer() throws Exception {
        String playerId = signIn();
        // Invalid JSON is dropped rather than sent.
        UnityPluginZalvovanS.sendLog(3, 7, "stage_clear", "not json");
        UnityPluginZalvovanS.sendLog(3, 7, "stage_clear", "{\"stage\":12,\"reward\":{\"gold\":50}}");
        await(() -> !server.received("/log/game").isEmpty());
        // idle() after the first arrival lets any other queued send finish. The count of 1 then
        // proves the invalid log never went out.
        idle();
        assertEquals(1, server.received("/log/game").size());
        JSONObject log = server.received("/log/game").get(0);
        assertEquals(3, log.getInt("category"));
        assertEquals(7, log.getInt("subject"));
        assertEquals("stage_clear", log.getString("eventName"));
        assertEquals(playerId, log.getString("playerID"));
        // Nested JSON stays nested: payload.reward.gold is 50.
        assertEquals(12, log.getJSONObject("payload").getInt("stage"));
        assertEquals(50, log.getJSONObject("payload").getJSONObject("reward").getInt("gold"));
    }

    // Unity gets the common log elements: the session's and configuration's fields.
    @Test
    public void getElementsSendsTheCommonLogElements() throws Exception {
        String playerId = signIn();
        UnityPluginZalvovanS.SetCharacter("hero-1");
        UnityPluginZalvovanS.getElements();
        // Read without waiting, so the message is sent during the getElements call.
        JSONObject elements = new JSONObject(sent("OnGetCommonLog").get(0));
        assertEquals(playerId, elements.getString("playerID"));
        assertEquals("sample", elements.getString("gameCode"));
        assertEquals("dev", elements.getString("zone"));
        assertEquals("hero-1", elements.getString("characterID"));
        // The same key that getNMDeviceKey gives.
        assertEquals(UnityPluginZalvovanS.getNMDeviceKey(), elements.getString("deviceKey"));
    }

    // CoreLog's context comes from the live session and configuration, and goes out with the coupon view's platform log, the language as its code.
    @Test
    public void coreLogContextGoesOutWithPlatformLogs() throws Exception {
        // The ANDROID_ID set here becomes the context's udid.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        String playerId = signIn();
        Map<String, Object> context = new CoreLog().makeDefaultContext();
        assertEquals(playerId, context.get(LogConst.contextKey("playerId")));
        // The dev zone appears as "cp-dev" in the context.
        assertEquals("cp-dev", context.get(LogConst.contextKey("zone")));
        assertEquals("sample", context.get(LogConst.contextKey("gameCode")));
        assertEquals(UnityPluginZalvovanS.getRegion(), context.get(LogConst.contextKey("region")));
        assertEquals("a1b2c3d4", context.get(LogConst.contextKey("udid")));
        Configuration.setZone("real");
        // A CoreLog context made after Configuration.setZone("real") reads the new zone as "prod".
        assertEquals("prod", new CoreLog().makeDefaultContext().get(LogConst.contextKey("zone")));

        UnityPluginZalvovanS.setLanguage("ko");
        // Opening the coupon view sends a platform log that carries the same context fields.
        UnityPluginZalvovanS.showCouponView();
        await(() -> !server.received("/log/platform").isEmpty());
        JSONObject log = server.received("/log/platform").get(0);
        assertEquals("prod", log.getString(LogConst.contextKey("zone")));
        // The language goes out as the code it was set with.
        assertEquals("ko", log.getString(LogConst.contextKey("language")));
    }
}

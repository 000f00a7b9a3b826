package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.CommonLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's log: Android's log while Configuration.setUseLog(true), and the game's logs sent to
 * the platform server.
 */
public class Log {

    public static void d(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (ConfigurationImpl.getInstance().getUseLog()) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    /**
     * One game log: the common log elements, the given fields, and the payload (nested maps
     * become nested objects).
     */
    public static void sendGameLog(int category, int subject, String eventName, Map<String, ?> payload) {
        JSONObject body = CommonLog.elements();
        try {
            body.put("category", category);
            body.put("subject", subject);
            body.put("eventName", eventName);
            body.put("payload", new JSONObject(payload));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        SessionImpl.getInstance().request("/log/game", body, null);
    }
}

/*
 * Reads and writes three push flags, notice, advertise and night, through the platform server. The
 * enum maps to booleans in both directions: ON is true and OFF is false.
 */
package com.zalvovan;

import com.zalvovan.core.SessionImpl;

import org.json.JSONObject;

/**
 * The player's push notification settings, kept by the platform server.
 */
public class Push {

    public enum AllowPushNotification {
        ON,
        OFF
    }

    public interface GetAllowPushNotificationListener {
        void onGetAllowPushNotification(Result result, AllowPushNotification notice, AllowPushNotification advertise, AllowPushNotification night);
    }

    public interface SetAllowPushNotificationListener {
        void onSetAllowPushNotification(Result result);
    }

    public static void getAllowPushNotification(final GetAllowPushNotificationListener listener) {
        // The flags are read whatever the result. A key that is absent reads as OFF, because
        // optBoolean defaults to false.
        SessionImpl.getInstance().request("/push/get", SessionImpl.json(), (result, response) ->
                listener.onGetAllowPushNotification(result, flag(response, "notice"), flag(response, "advertise"), flag(response, "night")));
    }

    public static void setAllowPushNotification(AllowPushNotification notice, AllowPushNotification advertise, AllowPushNotification night,
                                                final SetAllowPushNotificationListener listener) {
        // Only ON becomes true. Notice ON, advertise OFF and night null are sent as true, false,
        // false.
        JSONObject body = SessionImpl.json("notice", notice == AllowPushNotification.ON,
                "advertise", advertise == AllowPushNotification.ON,
                "night", night == AllowPushNotification.ON);
        SessionImpl.getInstance().request("/push/set", body, (result, response) -> listener.onSetAllowPushNotification(result));
    }

    private static AllowPushNotification flag(JSONObject response, String key) {
        return response.optBoolean(key) ? AllowPushNotification.ON : AllowPushNotification.OFF;
    }
}

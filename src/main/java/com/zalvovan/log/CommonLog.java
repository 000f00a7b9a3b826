/*
 * Builds the shared fields of game logs from the configuration, device key, session and profile,
 * either as a JSON object or as its text handed to a listener. SessionImpl.json drops null values,
 * so session fields before sign-in, such as playerID, are left out rather than sent as null.
 */
package com.zalvovan.log;

import com.zalvovan.Profile;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

/**
 * The session and configuration fields that every game log carries.
 */
public class CommonLog {

    public interface OnGetElementsListener {
        void onGetElements(String elements);
    }

    public static void getElements(OnGetElementsListener listener) {
        // The listener is called at once on the calling thread, with no request made.
        listener.onGetElements(elements().toString());
    }

    public static JSONObject elements() {
        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        SessionImpl session = SessionImpl.getInstance();
        return SessionImpl.json("gameCode", configuration.getGameCode(),
                "zone", configuration.getZone(),
                "market", configuration.getMarket(),
                "sdkVersion", configuration.getSDKVersion(),
                "language", configuration.getLanguage().getValue(),
                "deviceKey", Utils.getNMDeviceKey(),
                "playerID", session.getPlayerID(),
                "worldID", session.getWorld(),
                "region", session.getRegion(),
                "countryCode", session.getCountryCode(),
                "characterID", Profile.getCharacterID());
    }
}

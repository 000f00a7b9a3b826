/*
 * Keeps the current character id in a static field for the whole process, and sends character tags
 * to the platform server.
 */
package com.zalvovan;

import com.zalvovan.core.SessionImpl;

/**
 * The player's current character and the characters' tags.
 */
public class Profile {

    public interface SetTagListener {
        void onSetTag(Result result);
    }

    /**
     * Starts as "" and is kept in memory only.
     */
    private static String characterID = "";

    public static void setCharacterID(String id) {
        characterID = id;
    }

    public static String getCharacterID() {
        return characterID;
    }

    /**
     * The characterID parameter shadows the field, so the tag goes to the id passed in, not to the
     * stored current character.
     */
    public static void setTag(String characterID, String tag, final SetTagListener listener) {
        SessionImpl.getInstance().request("/profile/tag", SessionImpl.json("characterID", characterID, "tag", tag),
                (result, response) -> listener.onSetTag(result));
    }
}

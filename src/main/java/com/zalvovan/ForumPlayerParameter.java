/*
 * Player object for ForumGuild calls: setters write string keys into the JSON held by
 * ForumParameter, and the package-private constructor wraps the "player" object from a server
 * response.
 */
package com.zalvovan;

import org.json.JSONObject;

public class ForumPlayerParameter extends ForumParameter {

    public ForumPlayerParameter() {
        this(null);
    }

    ForumPlayerParameter(JSONObject json) {
        super(json);
    }

    public void setPlayerName(String playerName) {
        put("playerName", playerName);
    }

    public void setPlayerImgUrl(String playerImgUrl) {
        put("playerImgUrl", playerImgUrl);
    }

    public void setStatusCd(String statusCd) {
        put("statusCd", statusCd);
    }

    public void setPlayerInfo(String playerInfo) {
        put("playerInfo", playerInfo);
    }

    /**
     * The player's characters as JSON array text, e.g. "[]".
     */
    public void setCharacterList(String characterList) {
        // put stores the text as a JSON string, so the server receives a quoted string, not a
        // nested array.
        put("characterList", characterList);
    }
}

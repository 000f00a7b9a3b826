package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumPlayerParameter {

    private final JSONObject json;

    public ForumPlayerParameter() {
        this(null);
    }

    ForumPlayerParameter(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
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
        put("characterList", characterList);
    }

    JSONObject toJSON() {
        return json;
    }

    private void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

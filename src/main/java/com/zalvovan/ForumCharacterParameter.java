package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumCharacterParameter {

    private final JSONObject json;

    public ForumCharacterParameter() {
        this(null);
    }

    ForumCharacterParameter(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public void setCharacterId(String characterId) {
        put("characterId", characterId);
    }

    String getCharacterId() {
        return json.optString("characterId");
    }

    public void setCharacterName(String characterName) {
        put("characterName", characterName);
    }

    public void setCharacterImgUrl(String characterImgUrl) {
        put("characterImgUrl", characterImgUrl);
    }

    public void setStatusCd(String statusCd) {
        put("statusCd", statusCd);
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

/*
 * Character object for ForumGuild calls: setters write string keys into the JSON held by
 * ForumParameter, and the package-private constructor wraps a server response's object.
 */
package com.zalvovan;

import org.json.JSONObject;

public class ForumCharacterParameter extends ForumParameter {

    public ForumCharacterParameter() {
        this(null);
    }

    ForumCharacterParameter(JSONObject json) {
        super(json);
    }

    public void setCharacterId(String characterId) {
        put("characterId", characterId);
    }

    /**
     * optString gives "" when no id was set. ForumGuild sends this value beside the character
     * object.
     */
    String getCharacterId() {
        return toJSON().optString("characterId");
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
}

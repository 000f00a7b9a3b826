package com.zalvovan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A forum object as the platform server keeps it: its fields in one JSON object.
 */
abstract class ForumParameter {

    private final JSONObject json;

    ForumParameter(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    JSONObject toJSON() {
        return json;
    }

    void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

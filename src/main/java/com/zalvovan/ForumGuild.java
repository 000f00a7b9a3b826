/*
 * Wraps the forum player and character endpoints of the platform server. Each call builds a body
 * with SessionImpl.json and passes it to SessionImpl's request with a callback. Get calls turn the
 * response's "player" or "character" object into a parameter object on success and pass null
 * otherwise. Create and update calls go through send, which reports only the Result. Character
 * writes carry characterId twice: at the top level and inside the character object itself.
 */
package com.zalvovan;

import com.zalvovan.core.SessionImpl;

/**
 * The signed-in player's forum player and characters, kept by the platform server.
 */
public class ForumGuild {

    public interface RequestGamePlayerListener {
        void onRequestGamePlayer(Result result, ForumPlayerParameter gamePlayer);
    }

    public interface RequestGameCharacterListener {
        void onRequestGameCharacter(Result result, ForumCharacterParameter gameCharacter);
    }

    public interface ForumListener {
        void onResult(Result result);
    }

    /**
     * Fails with the server's not-found code while the player has no forum player.
     */
    public static void requestGamePlayer(final RequestGamePlayerListener listener) {
        // On success with no "player" object, optJSONObject gives null and ForumParameter starts
        // an empty object, so the listener gets an empty player, not null.
        SessionImpl.getInstance().request("/forum/player/get", SessionImpl.json(), (result, response) ->
                listener.onRequestGamePlayer(result, result.isSuccess() ? new ForumPlayerParameter(response.optJSONObject("player")) : null));
    }

    public static void createGamePlayer(ForumPlayerParameter gamePlayer, ForumListener listener) {
        // A null gamePlayer throws NullPointerException here, before any request is made.
        send("/forum/player/create", SessionImpl.json("player", gamePlayer.toJSON()), listener);
    }

    public static void updateGamePlayer(ForumPlayerParameter gamePlayer, ForumListener listener) {
        send("/forum/player/update", SessionImpl.json("player", gamePlayer.toJSON()), listener);
    }

    public static void requestGameCharacter(String characterId, final RequestGameCharacterListener listener) {
        SessionImpl.getInstance().request("/forum/character/get", SessionImpl.json("characterId", characterId), (result, response) ->
                listener.onRequestGameCharacter(result, result.isSuccess() ? new ForumCharacterParameter(response.optJSONObject("character")) : null));
    }

    public static void createGameCharacter(ForumCharacterParameter gameCharacter, ForumListener listener) {
        // The id is read back from the same object that is sent, so it must be set with
        // setCharacterId first.
        send("/forum/character/create", SessionImpl.json("characterId", gameCharacter.getCharacterId(), "character", gameCharacter.toJSON()), listener);
    }

    public static void updateGameCharacter(ForumCharacterParameter gameCharacter, ForumListener listener) {
        send("/forum/character/update", SessionImpl.json("characterId", gameCharacter.getCharacterId(), "character", gameCharacter.toJSON()), listener);
    }

    private static void send(String path, org.json.JSONObject body, final ForumListener listener) {
        // The response body is dropped; only the outcome reaches the listener.
        SessionImpl.getInstance().request(path, body, (result, response) -> listener.onResult(result));
    }
}

/*
 * Holds the signed-in player's state from the platform server and sends every server call through
 * request(), which adds the game token and posts the body with HttpAsyncTask. signIn, loading a
 * channel connection and copying a player by OTP all replace that state through applySignIn.
 * Connecting a channel takes two steps: linkChannel keeps the options the server's answer allows
 * and the channel and id it tried, and selectChannelConnectOption accepts only one of those
 * options before clearing them. Activity lifecycle calls are passed to WebViewPlugin, and new
 * intents to ActivityManager.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.WebViewPlugin;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session's state and its requests to the platform server.
 */
public class SessionImpl extends Session {

    /**
     * result wraps the server's errorCode; response is the parsed answer, or an empty object when
     * the request or its parsing failed, so opt* reads on it give defaults.
     */
    public interface ResponseListener {
        void onResponse(Result result, JSONObject response);
    }

    /**
     * The channel id already belongs to another player.
     */
    private static final int CHANNEL_ID_USED = 327682;
    /**
     * The player already holds another id of that channel.
     */
    private static final int CHANNEL_ID_NEW = 327683;

    /**
     * Needed to build the Google sign-in client in connectToChannel; the constructor also hands it
     * to ActivityManager.
     */
    private final Activity activity;
    /**
     * These fields stay null until the first successful applySignIn. After that, a key missing
     * from the server's answer gives "" because optString is used.
     */
    private String playerID;
    private String gameToken;
    private String countryCode;
    private String joinedCountryCode;
    private String region;
    private String world;
    private String clientIP;
    /**
     * Replaced as a whole at each applySignIn and read through getUrl.
     */
    private final Map<String, String> settings = new HashMap<>();
    /**
     * Channel name to channel id. Filled at sign-in, then added to by a successful linkChannel and
     * removed from by a successful disconnectFromChannel.
     */
    private final Map<String, String> channelIDs = new HashMap<>();
    /**
     * Told only when a chosen option loads another player's connection with success; it is never
     * told about a plain signIn.
     */
    private ChannelSignInListener channelSignInListener;
    /**
     * The options offered by the last failed connection, and the channel id it tried.
     */
    private List<ChannelConnectOption> connectOptions = new ArrayList<>();
    /**
     * Overwritten on every linkChannel answer, success or not. selectChannelConnectOption reads
     * them to build the /channel/load body.
     */
    private String connectChannel;
    private String connectChannelID;

    public SessionImpl(Activity activity) {
        this.activity = activity;
        ActivityManager.getInstance().setActivity(activity);
    }

    public static SessionImpl getInstance() {
        // The cast throws ClassCastException if the shared Session is another subclass.
        return (SessionImpl) Session.getInstance();
    }

    /**
     * Builds a JSON object from key, value pairs; a null value leaves its key out.
     */
    public static JSONObject json(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            // Keys sit at even indexes and values at odd ones, e.g. json("a", 1, "b", null) gives
            // {"a":1}. An odd count of arguments throws ArrayIndexOutOfBoundsException, and a
            // non-String key throws ClassCastException.
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // Rethrown unchecked so the many callers that build bodies inline need no try block.
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /**
     * Posts body, with this session's game token, to the platform server. The listener gets the
     * server's errorCode as the result; a failed request or an answer that isn't JSON gives
     * NETWORK_ERROR. A null listener ignores the answer.
     */
    public void request(String path, JSONObject body, final ResponseListener listener) {
        try {
            // This changes the caller's object. Before sign-in gameToken is null, and putting null
            // removes the key, so the body goes out with no token.
            body.put("gameToken", gameToken);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The address is the server URL with the path appended, e.g. path "/session/signIn".
        // HttpAsyncTask runs requests one at a time and calls back on the main thread.
        new HttpAsyncTask(ConfigurationImpl.getInstance().getServerUrl() + path, "POST").execute(body, (responseCode, response) -> {
            if (listener == null) {
                return;
            }
            try {
                // The HTTP status is ignored; any JSON answer counts. A failed request gives "",
                // and an answer without an int errorCode makes getInt throw; both land in the
                // catch as NETWORK_ERROR.
                JSONObject answer = new JSONObject(response);
                listener.onResponse(new Result(answer.getInt("errorCode")), answer);
            } catch (JSONException e) {
                listener.onResponse(new Result(Result.NETWORK_ERROR), new JSONObject());
            }
        });
    }

    @Override
    public void signIn(final SignInListener listener) {
        // The device locale's country goes up, but the stored countryCode is whatever the server
        // answers.
        JSONObject body = json("gameCode", ConfigurationImpl.getInstance().getGameCode(),
                "deviceKey", Utils.getNMDeviceKey(),
                "countryCode", Locale.getDefault().getCountry());
        request("/session/signIn", body, (result, response) -> {
            if (result.isSuccess()) {
                // State is applied before the listener runs, so the listener can already read the
                // new getters.
                applySignIn(response);
            }
            listener.onSignIn(result);
        });
    }

    private void applySignIn(JSONObject response) {
        playerID = response.optString("playerID");
        gameToken = response.optString("gameToken");
        countryCode = response.optString("countryCode");
        joinedCountryCode = response.optString("joinedCountryCode");
        region = response.optString("region");
        world = response.optString("world");
        clientIP = response.optString("clientIP");
        // copy clears first, so an answer without settings or channels leaves both maps empty
        // instead of keeping old entries.
        copy(response.optJSONObject("settings"), settings);
        copy(response.optJSONObject("channels"), channelIDs);
    }

    private static void copy(JSONObject from, Map<String, String> to) {
        // Clearing the map in place keeps the same final map objects that getUrl and getChannelID
        // read.
        to.clear();
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every value is stored as text, e.g. 5 becomes "5".
            to.put(key, from.optString(key));
        }
    }

    @Override
    public String getPlayerID() {
        return playerID;
    }

    @Override
    public String getGameToken() {
        return gameToken;
    }

    @Override
    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String getJoinedCountryCode() {
        return joinedCountryCode;
    }

    @Override
    public String getRegion() {
        return region;
    }

    public String getWorld() {
        return world;
    }

    public String getClientIP() {
        return clientIP;
    }

    /**
     * A web address or setting that the server gave at sign-in.
     */
    public String getUrl(String key) {
        // Null for a key the server did not send, and for every key before sign-in.
        return settings.get(key);
    }

    /**
     * Cookies every web view of the SDK carries.
     */
    public HashMap<String, String> getCommonCookies() {
        // A new map is built on each call, so the caller may change it. The player values are null
        // before sign-in.
        HashMap<String, String> cookies = new HashMap<>();
        cookies.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        cookies.put("playerId", playerID);
        cookies.put("gameToken", gameToken);
        cookies.put("region", region);
        return cookies;
    }

    @Override
    public void setChannelSignInListener(ChannelSignInListener listener) {
        channelSignInListener = listener;
    }

    /**
     * GooglePlus signs in with Google first; Facebook needs a current Facebook login;
     * EveryZalvovan, the platform's own account, is issued by the server.
     */
    @Override
    public void connectToChannel(final String channel, final ConnectToChannelListener listener) {
        // A null channel makes the switch throw NullPointerException. Early failures pass null
        // options, while answers that go through linkChannel always pass a list.
        switch (channel) {
            case "GooglePlus":
                // silentSignIn shows no UI. Any failure, whatever its cause, is reported as
                // NETWORK_ERROR, and the Google account id is sent as the channel id.
                GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn()
                        .addOnSuccessListener(account -> linkChannel(channel, account.getId(), listener))
                        .addOnFailureListener(e -> listener.onConnectToChannel(new Result(Result.NETWORK_ERROR), null));
                break;
            case "Facebook":
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    listener.onConnectToChannel(new Result(Result.INVALID_PARAMETER), null);
                } else {
                    linkChannel(channel, accessToken.getToken(), listener);
                }
                break;
            case "EveryZalvovan":
                // No id is sent from the device; on success the id stored is the one the server
                // returns.
                linkChannel(channel, "", listener);
                break;
            default:
                listener.onConnectToChannel(new Result(Result.NOT_SUPPORTED), null);
                break;
        }
    }

    private void linkChannel(final String channel, final String channelID, final ConnectToChannelListener listener) {
        request("/channel/connect", json("channel", channel, "channelID", channelID), (result, response) -> {
            // A new list on each answer drops earlier options. Success and any code other than the
            // two handled ones give an empty list.
            List<ChannelConnectOption> options = new ArrayList<>();
            if (result.isSuccess()) {
                // The id kept is the server's, not the one sent; for Facebook, the access token is
                // what gets sent.
                channelIDs.put(channel, response.optString("channelID"));
            } else if (result.getCode() == CHANNEL_ID_USED) {
                // Load carries the id of the player who already owns the channel id, and Cancel
                // carries the current player's id.
                options.add(new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, response.optString("playerID")));
                options.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID));
            } else if (result.getCode() == CHANNEL_ID_NEW) {
                options.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID));
            }
            // Saved even on success with an empty list, so any later selection is rejected until
            // another connection fails with an offer.
            connectOptions = options;
            connectChannel = channel;
            connectChannelID = channelID;
            listener.onConnectToChannel(result, options);
        });
    }

    @Override
    public void disconnectFromChannel(final String channel, final DisconnectFromChannelListener listener) {
        request("/channel/disconnect", json("channel", channel), (result, response) -> {
            if (result.isSuccess()) {
                channelIDs.remove(channel);
            }
            listener.onDisconnectFromChannel(result);
        });
    }

    /**
     * Only an option the last failed connection offered is taken. Load signs this device in as
     * the player the channel id belongs to.
     */
    @Override
    public void selectChannelConnectOption(ChannelConnectOption option, final SelectChannelConnectOptionListener listener) {
        // contains decides membership, so any option that is stale, already chosen, or from
        // another session is refused with INVALID_PARAMETER.
        if (option == null || !connectOptions.contains(option)) {
            listener.onSelectChannelConnectOption(new Result(Result.INVALID_PARAMETER));
            return;
        }
        // The options are cleared before anything else, so each offer can be taken only once, even
        // if the load then fails.
        connectOptions = new ArrayList<>();
        // Any type other than Cancel goes on to /channel/load.
        if (option.getType() == ChannelConnectOptionType.Cancel) {
            listener.onSelectChannelConnectOption(new Result(Result.SUCCESS));
            return;
        }
        // Copied because a later linkChannel answer may overwrite connectChannel before this
        // request returns.
        final String channel = connectChannel;
        request("/channel/load", json("deviceKey", Utils.getNMDeviceKey(), "channel", channel, "channelID", connectChannelID), (result, response) -> {
            if (result.isSuccess()) {
                // On success the whole session state becomes the loaded player's, and
                // channelSignInListener is told before the selection listener.
                applySignIn(response);
                if (channelSignInListener != null) {
                    channelSignInListener.onChannelSignIn(result, channel);
                }
            }
            listener.onSelectChannelConnectOption(result);
        });
    }

    @Override
    public String getChannelID(String channel) {
        return channelIDs.get(channel);
    }

    @Override
    public void issueOTP(final IssueOTPListener listener) {
        request("/otp/issue", json("length", OTP_LENGTH, "lifeCycle", OTP_LIFE_CYCLE),
                (result, response) -> listener.onIssueOTP(result, response.optString("otp"), otpInput(response)));
    }

    @Override
    public void requestOTPInfo(String otp, final RequestOTPInfoListener listener) {
        request("/otp/info", json("otp", otp, "deviceKey", Utils.getNMDeviceKey()),
                (result, response) -> listener.onRequestOTPInfo(result, new OTPInfo(response.optString("playerID")), otpInput(response)));
    }

    /**
     * On success this device becomes the player who issued the OTP.
     */
    @Override
    public void copyPlayerIDWithOTP(String otp, final CopyPlayerIDWithOTPListener listener) {
        request("/otp/copy", json("otp", otp, "deviceKey", Utils.getNMDeviceKey()), (result, response) -> {
            if (result.isSuccess()) {
                applySignIn(response);
            }
            listener.onCopyPlayerIDWithOTP(result, otpInput(response));
        });
    }

    private static OTPInput otpInput(JSONObject response) {
        // Missing keys give 0 and "", e.g. after a NETWORK_ERROR the listener gets a failCount of
        // 0 and an empty retryDateTime.
        return new OTPInput(response.optInt("failCount"), response.optString("retryDateTime"));
    }

    // The activity's lifecycle goes on to the open web views.

    @Override
    public void onResume() {
        WebViewPlugin.onResume();
    }

    @Override
    public void onPause() {
        WebViewPlugin.onPause();
    }

    @Override
    public void onStop() {
        WebViewPlugin.onStop();
    }

    @Override
    public void onDestroy() {
        WebViewPlugin.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WebViewPlugin.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WebViewPlugin turns this and the other lifecycle calls above into broadcasts for the
        // open web views.
        WebViewPlugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WebViewPlugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // New intents go to ActivityManager rather than to the web views.
        ActivityManager.getInstance().onNewIntent(intent);
    }
}

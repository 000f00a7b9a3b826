/*
 * Bridges Unity calls to the SDK's session, forum, push, view and logging classes and to Android
 * alarms for local notifications. Most public methods post their work to Common.getHandler() and
 * answer through UnityPlayer.UnitySendMessage to "Plugin Callback Object". The shared session is
 * created once by setZone, and the sign-in, channel and token methods call it directly, so setZone
 * must finish (Unity sees OnSetZone) before they are called. A failed connectToChannel saves the
 * offered channel-connect options in channelConnectOptionList_, which selectChannelConnectOption
 * reads and then clears. The static block registers the class with Common so the lifecycle methods
 * at the end can forward activity events to the session.
 */
package com.cynovia.unityplugins;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalvovan.Configuration;
import com.zalvovan.ForumCharacterParameter;
import com.zalvovan.ForumGuild;
import com.zalvovan.ForumPlayerParameter;
import com.zalvovan.ForumUIView;
import com.zalvovan.GooglePlus;
import com.zalvovan.Profile;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.Util;
import com.zalvovan.knightssaga.IconBadgeCountUpdate;
import com.zalvovan.knightssaga.LocalNotificationReceiver;
import com.zalvovan.log.CommonLog;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.contents.GameGuide;
import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginZalvovanS {

    /**
     * Failure codes from connectToChannel. For the GooglePlus channel, only these two codes keep
     * the Google connection; any other failure code disconnects it.
     */
    private static final int CONNECT_CHANNEL_OPTION_USED_CHANNELID = 327682;
    private static final int CONNECT_CHANNEL_OPTION_NEW_CHANNELID = 327683;

    /**
     * Null until setZone creates it. The lifecycle hooks and getChannelId check for null; the
     * other session users expect it to be set.
     */
    private static Session session = null;
    /**
     * Options from the first unresolved connectToChannel failure. They stay here until
     * selectChannelConnectOption or a JSON error in connectToChannel clears them.
     */
    private static final List<Session.ChannelConnectOption> channelConnectOptionList_ = new ArrayList<>();
    private static final List<Integer> localNotificationIDList = new ArrayList<Integer>();

    static {
        Log.Print("Created ZalvovanS plugin.");
        // Hands this class to Common as an activity handler. The static on* methods under the
        // ActivityHandler heading have the signatures that such forwarding uses.
        Common.addActivityHandler(UnityPluginZalvovanS.class);
    }

    /**
     * Sets the material fullscreen theme only on API 21 and later. On older devices the
     * Configuration default theme stays.
     */
    public static void create(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Configuration.UIVIEW_DEFAULT_THEME = android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
        }
    }

    /**
     * Maps the Unity language code to a Configuration.Language on the handler thread. Any code not
     * listed, for example "pt_br", stays NONE. Note that "zh_cn" selects simplified Chinese while
     * plain "zh" selects traditional.
     */
    public static void setLanguage(String language){
        Common.getHandler().post(() -> {

            Configuration.Language _lang = Configuration.Language.NONE;

            switch (language) {
                case "en": _lang = Configuration.Language.ENGLISH; break;
                case "ko": _lang = Configuration.Language.KOREAN; break;
                case "fr": _lang = Configuration.Language.FRENCH; break;
                case "de": _lang = Configuration.Language.GERMAN; break;
                case "it": _lang = Configuration.Language.ITALIAN; break;
                case "es": _lang = Configuration.Language.SPANISH; break;
                case "ja": _lang = Configuration.Language.JAPANESE; break;
                case "zh_cn": _lang = Configuration.Language.SIMPLIFIED_CHINESE; break;
                case "zh": _lang = Configuration.Language.TRADITIONAL_CHINESE; break;
                case "pt": _lang = Configuration.Language.PORTUGUESE; break;
                case "ru": _lang = Configuration.Language.RUSSIAN; break;
                case "tr": _lang = Configuration.Language.TURKISH; break;
                case "th": _lang = Configuration.Language.THAI; break;
                case "id": _lang = Configuration.Language.INDONESIAN; break;
                case "ar": _lang = Configuration.Language.ARABIC; break;
            }
            Configuration.setLanguage(_lang);
        });
    }

    /**
     * Only the first successful call builds the session. Later calls skip setup and just answer
     * OnSetZone. If setup throws before session is assigned, nothing is sent and session stays
     * null, so a later call tries again.
     */
    public static void setZone(String gameID, String zone, int otpLength, int lifeCycle){
        Common.getHandler().post(() -> {
            if (null == session) {

                try {
                    Configuration.setGameCode(gameID);

                    Configuration.setZone(zone);
                    // Only the exact zone "dev" turns on SDK logging, plugin debug output and the
                    // dev flag given to IAP below.
                    boolean isDev = zone.equals("dev");
                    Configuration.setUseLog(isDev);
                    Log.debug = isDev;

                    Session.OTP_LENGTH = otpLength;
                    Session.OTP_LIFE_CYCLE = lifeCycle;

                    Session.createSession(UnityPlayer.currentActivity);
                    // Storing the instance here is what makes later setZone calls take the else
                    // branch.
                    session = Session.getInstance();
                    // Sign-in through a channel fetches that channel's profile. The numbers passed
                    // are the channel codes used by getChannel (1 Facebook, 2 GooglePlus, 4
                    // EveryZalvovan), and they come back to Unity as "channelCode".
                    session.setChannelSignInListener((result, channel) -> {
                        if (result.isSuccess()) {
                            switch (channel) {
                                case "GooglePlus":
                                    requestGooglePlusProfile(2);
                                    break;
                                case "Facebook":
                                    requestFacebookProfile(1);
                                    break;
                                case "EveryZalvovan":
                                    requestEveryZalvovanProfile(4);
                                    break;
                            }
                        }
                    });

                    // IAP is set up with the same dev flag before Unity is told the zone is ready.
                    UnityPluginZalvovanSIAP.InitIAP(isDev);

                    // Sent last, so when Unity receives OnSetZone the session, listener and IAP
                    // all exist.
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSetZone", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else{
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSetZone", "");
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike the other setters here, which post to the handler.
     */
    public static void SetCharacter(String characterId) {
        Profile.setCharacterID(characterId);
    }

    public static void SetCharacterTag(String tagData, String characterId) {
        Common.getHandler().post(() -> {
            // The tag result is ignored, so Unity gets no callback for this call.
            Profile.setTag(characterId, tagData, (result) -> {});
        });
    }

    /**
     * Fetches the existing game player. On success it updates the name, image, status and info
     * fields. On any failure it creates a new player instead. Only after the update or creation
     * succeeds does it go on to SetGameCharacter, so a failed player write leaves the character
     * untouched and sends nothing to Unity.
     */
    public static void SetPlayerProfile(String characterId, String characterName, String characterImgUrl, String statusCd, String characterList, String characterInfo) {
        Common.getHandler().post(() -> {
            ForumGuild.requestGamePlayer( (result, gamePlayer) -> {
                if (result.isSuccess()) {
                    // A success with no player still sends an update, built from a fresh parameter
                    // holding only the four fields below.
                    if(gamePlayer == null){
                        gamePlayer = new ForumPlayerParameter();
                    }

                    gamePlayer.setPlayerName(characterName);
                    gamePlayer.setPlayerImgUrl(characterImgUrl);
                    gamePlayer.setStatusCd(statusCd);
                    gamePlayer.setPlayerInfo(characterInfo);
                    
                    ForumGuild.updateGamePlayer(gamePlayer, (result1) -> {
                        if (result1.isSuccess()) {
                            SetGameCharacter(characterId, characterName, characterImgUrl, statusCd);
                        }
                    });
                }
                else{
                    // Game Player 생성 시에만 characterList를 넘김
                    ForumPlayerParameter tempPlayerParameter = new ForumPlayerParameter();
                    tempPlayerParameter.setPlayerName(characterName);
                    tempPlayerParameter.setPlayerImgUrl(characterImgUrl);
                    tempPlayerParameter.setStatusCd(statusCd);
                    // An empty list string is sent as "[]", an empty JSON array.
                    if(characterList.isEmpty()){
                        tempPlayerParameter.setCharacterList("[]");
                    }
                    else {
                        tempPlayerParameter.setCharacterList(characterList);
                    }
                    tempPlayerParameter.setPlayerInfo(characterInfo);

                    ForumGuild.createGamePlayer(tempPlayerParameter, (result1) -> {
                        if (result1.isSuccess()) {
                            SetGameCharacter(characterId, characterName, characterImgUrl, statusCd);
                        }
                    });
                }
            });
        });
    }

    /**
     * Uses the same pattern as SetPlayerProfile for one character: look it up, then update it on
     * success or create it on failure. Both write results are ignored.
     */
    private static void SetGameCharacter(String characterId, String characterName, String characterImgUrl, String statusCd)
    {
        Common.getHandler().post(() ->
        {
            ForumGuild.requestGameCharacter(characterId, (result, gameCharacter) -> {
                if (result.isSuccess())
                {
                    gameCharacter.setCharacterId(characterId);
                    gameCharacter.setCharacterName(characterName);
                    gameCharacter.setCharacterImgUrl(characterImgUrl);
                    gameCharacter.setStatusCd(statusCd);

                    ForumGuild.updateGameCharacter(gameCharacter, (result1) -> { });
                }
                else
                {
                    ForumCharacterParameter tempCharacterParameter = new ForumCharacterParameter();
                    tempCharacterParameter.setCharacterId(characterId);
                    tempCharacterParameter.setCharacterName(characterName);
                    tempCharacterParameter.setCharacterImgUrl(characterImgUrl);
                    tempCharacterParameter.setStatusCd(statusCd);

                    ForumGuild.createGameCharacter(tempCharacterParameter, (result1) -> { });
                }
            });
        });
    }

    /**
     * Needs the session from setZone. On success it requests the SKU list for the signed-in
     * player, turns on Facebook SDK initialization and event logging, and then sends OnSignIn with
     * the player ID. Otherwise it sends OnSignInFailed with the result code as a decimal string. A
     * success with no session also takes the failure branch.
     */
    public static void signIn(){
        Log.Print("GPGS : signIn =" );
        Common.getHandler().post(() -> {
            Session.SignInListener listener = result -> {
                if (result.isSuccess() && session != null) {
					UnityPluginZalvovanSIAP.RequestSkuList(session.getPlayerID());

                    // The Facebook SDK is only started after a successful sign-in, never at
                    // setZone time.
                    FacebookSdk.setAutoInitEnabled(true);
                    FacebookSdk.fullyInitialize();
                    FacebookSdk.setAutoLogAppEventsEnabled(true);
                    FacebookSdk.setAdvertiserIDCollectionEnabled(true);
					
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSignIn", session.getPlayerID());
                } else {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSignInFailed", Integer.toString(result.getCode()));
                }
            };
            session.signIn(listener);
        });
    }

    /**
     * An unknown channel code fails at once with the JSON "{}".
     */
    public static void connectToChannel(int channelCode){
        Log.Print("GPGS : connectToChannel, channelCode =" + channelCode);
        Common.getHandler().post(() -> {
            // Converts the Unity code with getChannel. For example, 2 becomes "GooglePlus" and 7
            // becomes "".
            String channelID = getChannel(channelCode);
            if( channelID.equals("") ){
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", "{}");
                return;
            }

            // Success sends OnConnectToChannel with an empty string. Failure builds a JSON report,
            // unless options from an earlier failure are still pending.
            Session.ConnectToChannelListener listener = (result, channelConnectOptionList) -> {
                if (result.isSuccess()) {
                    Log.Print("GPGS : connectToChannel, true");
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannel", "");
                }
                else {
                    Log.Print("GPGS : connectToChannel, fail");
                    // While an earlier failure's options are unresolved, a new failure sends
                    // nothing at all. Unity has to call selectChannelConnectOption first.
                    if (!channelConnectOptionList_.isEmpty())
                        return;
                    if (null != channelConnectOptionList)
                    {
                        // A null option list leaves the saved list empty, so the lookups below
                        // find nothing.
                        channelConnectOptionList_.addAll(channelConnectOptionList);
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("result", result.getCode());
                        // Reports the player ID of the LoadChannelConnection option, or "" when
                        // none was offered. For example, a failure with code 327682 and such an
                        // option gives {"result":327682,"playerId":"<that player>"}.
                        Session.ChannelConnectOption option = getChannelConnectOption(Session.ChannelConnectOptionType.LoadChannelConnection.getValue());
                        if (option != null) {
                            json.put("playerId", option.getPlayerID());
                        } else {
                            json.put("playerId", "");
                        }

                        if (channelID.equals("GooglePlus")){
                            Log.Print("GPGS : connectToChannel check = "+result.getCode());
                            // For GooglePlus, only the two option codes leave the Google
                            // connection in place. Any other failure code tells
                            // UnityPluginGooglePlus to disconnect before Unity is notified.
                            if(result.getCode()!=CONNECT_CHANNEL_OPTION_USED_CHANNELID && result.getCode()!=CONNECT_CHANNEL_OPTION_NEW_CHANNELID) {
                                Log.Print("GPGS : connectToChannel check = disconnect?");
                                UnityPluginGooglePlus.onDisconnectFromChannel();
                            }
                        }

                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", json.toString());
                    } catch (JSONException e) {
                        // Clearing the list here means the next failure is reported instead of
                        // being silently dropped by the check above.
                        channelConnectOptionList_.clear();
                        if (channelID.equals("GooglePlus")){
                            UnityPluginGooglePlus.onDisconnectFromChannel();
                        }
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnConnectToChannelFailed", "{}");
                    }
                }
            };
            session.connectToChannel(channelID, listener);
        });
    }

    /**
     * An unknown code fails at once with "-1". Otherwise the session result decides the reply:
     * success also tells UnityPluginGooglePlus to disconnect when the channel is GooglePlus, and
     * failure sends the result code as a string.
     */
    public static void disconnectFromChannel(int channelCode){
        Log.Print("GPGS : disconnectFromChannel, channelCode =" + channelCode);
        Common.getHandler().post(() -> {
            String channelID = getChannel(channelCode);
            if( channelID.equals("") ){
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannelFailed", "-1");
                return;
            }

            Session.DisconnectFromChannelListener listener = result -> {
                if (result.isSuccess()) {
                    if (channelID.equals("GooglePlus")){
                        UnityPluginGooglePlus.onDisconnectFromChannel();
                    }
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannel", "");
                } else {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnDisconnectFromChannelFailed", Integer.toString(result.getCode()));
                }
            };
            session.disconnectFromChannel(channelID, listener);
        });
    }

    /**
     * optionType is a ChannelConnectOptionType value. The matching option comes from the list saved
     * by connectToChannel and is null when that list has no option of this type.
     */
    public static void selectChannelConnectOption(int optionType) {
        Log.Print("GPGS : selectChannelConnectOption, typeCode =" + optionType);
        Common.getHandler().post(() -> {
            Session.ChannelConnectOption option = getChannelConnectOption(optionType);
            Session.SelectChannelConnectOptionListener listener = (result) -> {
                // Cleared on every outcome, success or failure, so the next connectToChannel
                // failure is reported again.
                channelConnectOptionList_.clear();
                if (result.isSuccess()) {
                    // A successful Cancel always tells the GooglePlus plugin to disconnect,
                    // whichever channel produced the options.
                    if (optionType == Session.ChannelConnectOptionType.Cancel.getValue()) {
                        UnityPluginGooglePlus.onDisconnectFromChannel();
                    }
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOption", "");
                } else {
                    // A failure reports the code and the chosen option, for example
                    // {"result":<code>,"option":<optionType>}. If building the JSON fails, "{}" is
                    // sent instead.
                    JSONObject json = null;
                    String jsonString = "{}";
                    try {
                        json = new JSONObject();
                        json.put("result", result.getCode());
                        json.put("option", optionType);
                        jsonString = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jsonString = "{}";
                    }
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnSelectChannelConnectOptionFailed", jsonString);
                }
            };
            // option can be null here when no saved option matches optionType.
            session.selectChannelConnectOption(option, listener);
        });
    }

    /**
     * Only Facebook, EveryZalvovan and GooglePlus codes do anything. GameCenter (3) and unknown
     * codes send no callback.
     */
    public static void requestChannelProfile(int channelCode)
    {
        Log.Print("GPGS : requestChannelProfile, channelCode ="+channelCode);
        Common.getHandler().post(() -> {
            String channelName = getChannel(channelCode);
            switch (channelName) {

                case "Facebook":
                    requestFacebookProfile(channelCode);
                    break;
                case "EveryZalvovan":
                    requestEveryZalvovanProfile(channelCode);
                    break;
                case "GooglePlus":
                    requestGooglePlusProfile(channelCode);
                    break;
            }
        });

    }

    private static void requestEveryZalvovanProfile(int channelCode) {
    }

    private static void requestFacebookProfile(int channelCode) {
    }

    /**
     * Sends the current Facebook token string, or "" when there is no current access token.
     */
    private static void requestFacebookAccessToken() {
        Common.getHandler().post(() -> {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestFacebookAccessToken", accessToken != null ? accessToken.getToken() : "");
        });
    }

    /**
     * Returns silently when the GooglePlus plugin is not connected. Otherwise it marks the plugin
     * connected and requests the profile. On success it sends playerID, channelID, name, imageURL
     * and the caller's channelCode to OnRequestProfile. A failed request or a JSON error sends
     * nothing.
     */
    private static void requestGooglePlusProfile(int channelCode) {
        Log.Print("GPGS : requestGooglePlusProfile ");
        Common.getHandler().post(() -> {
            if (!UnityPluginGooglePlus.isConnected())
                return;
            UnityPluginGooglePlus.onConnectToChannel();

            GooglePlus.requestMyProfile((result, profile) ->{
                if( result.isSuccess() ){
                    JSONObject json = new JSONObject();
                    try {
                        json.put("playerID", profile.getPlayerID());
                        json.put("channelID", profile.getGooglePlusID());
                        json.put("name", profile.getNickname());
                        json.put("imageURL", profile.getProfileImageURL());
                        json.put("channelCode", channelCode);

                        Log.Print("GPGS : requestGooglePlusProfile "+profile.getPlayerID()+" "+profile.getGooglePlusID()+" "+profile.getNickname());
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRequestProfile", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        });
    }

    public static void likeFacebookPage(String facebookPageURL) {
        Common.getHandler().post(() -> {});
    }

    /**
     * Runs on the caller's thread and returns "" when there is no session, the code is unknown, or
     * the session has no ID for that channel. For example, code 3 asks the session for the
     * "GameCenter" ID.
     */
    public static String getChannelId(int channelCode)
    {
        if (session == null)
        {
            return "";
        }
        String channel = getChannel(channelCode);
        if( channel.equals("") ){
            return "";
        }
        String channelId = session.getChannelID(channel);
        if (channelId != null && !channelId.equals("")) {
            Log.Print("GPGS : channel = "+channelCode+" id = "+channelId);
            return channelId;
        }else{
            return "";
        }
    }

    /**
     * Depends on setZone having created the session.
     */
    public static String getGameToken()
    {
        return session.getGameToken();
    }

    public static void resetSession() {
    }

    /**
     * Replies with three flags in the order notice|advertise|night, each "1" for ON and anything
     * else "0". For example, ON, OFF, ON gives "1|0|1". A failed request gives "".
     */
    public  static void getAllowPushNotification()
    {
        Common.getHandler().post(() ->
                Push.getAllowPushNotification((Result result, Push.AllowPushNotification notice, Push.AllowPushNotification advertise, Push.AllowPushNotification night) -> {
                    if(result.isSuccess())
                    {
                        String strPushFlags = "";
                        strPushFlags +=  notice == Push.AllowPushNotification.ON ? "1|" : "0|";
                        strPushFlags +=  advertise == Push.AllowPushNotification.ON ? "1|" : "0|";
                        strPushFlags +=  night == Push.AllowPushNotification.ON ? "1" : "0";
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetAllowPushNotification", strPushFlags);
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetAllowPushNotification", "");
                    }
                })
        );
    }

    /**
     * Each boolean becomes ON or OFF. The result is ignored, so Unity gets no confirmation.
     */
    public  static void setAllowPushNotification(boolean notice, boolean advertise, boolean night)
    {
        Common.getHandler().post(() ->
                Push.setAllowPushNotification(notice ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF, advertise ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF, night ? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF, (result) -> {})
        );
    }

    /**
     * Linear search of the saved options. It returns the first one whose type value equals
     * optionType, or null when none does or the list is empty.
     */
    private static Session.ChannelConnectOption getChannelConnectOption(int optionType) {
        for (int i = 0; i < channelConnectOptionList_.size(); ++i) {
            Session.ChannelConnectOption o = channelConnectOptionList_.get(i);
            if (optionType == o.getType().getValue()) {
                return o;
            }
        }
        return null;
    }

    /**
     * Recursively turns nested JSONObjects into HashMaps, so {"a":1,"b":{"c":"x"}} becomes {a=1,
     * b={c=x}}. Other values, arrays included, are stored as returned by get. A key whose get
     * throws is left out of the map.
     */
    private static HashMap<String,Object> deserializeJson(JSONObject jsonObject) {
        Iterator<String> keysItr = jsonObject.keys();
        HashMap<String, Object> map = new HashMap<String, Object>();

        while(keysItr.hasNext()) {
            String key = keysItr.next();
            try {
                Object value = jsonObject.get(key);
                if (value instanceof JSONObject) {
                    value = deserializeJson((JSONObject) value);
                }
                map.put(key, value);
            } catch (JSONException e) {
                // Something went wrong!
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * jsonData must be a JSON object string. If parsing fails, the stack trace is printed and no
     * log is sent.
     */
    public static void sendLog(int category, int subject, String eventName, String jsonData){
        Common.getHandler().post(() -> {
            try {
                JSONObject obj = new JSONObject(jsonData);
                HashMap<String, Object> payload = deserializeJson(obj);
                com.zalvovan.Log.sendGameLog(category, subject, eventName, payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Not posted to the handler. The elements string goes to Unity unchanged whenever CommonLog
     * calls back.
     */
    public static void getElements(){
        CommonLog.getElements( (String elements) ->{
            Log.Print("elements: "  + elements);
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnGetCommonLog", elements);
        } );
    }

    /**
     * Shared by most views. OnViewOpened carries "2" for opened, "1" for closed and "0" for
     * failed, and a reward arrives separately as OnRewarded.
     */
    private static final UIView.UIViewListener viewListener = new UIView.UIViewListener() {

        public void onOpened() {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "2");
        }

        public void onClosed() {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "1");
        }

        public void onFailed() {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "0");
        }

        public void onRewarded() {
            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRewarded", "");
        }
    };

    /**
     * true opens the in-game notice, false the intro notice.
     */
    public static void showNoticeView(boolean use) {
        Common.getHandler().post(() ->
        {
            int notice = use ? Notice.INGAME : Notice.INTRO;
            UIView.show(notice, viewListener);
        });
    }

    /**
     * promotionSeq is passed straight to UIView.show as the view number.
     */
    public static void showPromotionView(int promotionSeq) {
        Common.getHandler().post(() ->
        {
            UIView.show(promotionSeq, viewListener);
        });
    }

    /**
     * Reports "0" at once on the caller's thread, so Unity treats every virtual ad as failed to
     * open.
     */
    public static void showVirtualAD(int adseq) {
        // 광고 무시
        UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "0");
    }

    public static void showCouponView() {
        Common.getHandler().post(() ->
        {
            UIView.show(Coupon.COUPON, viewListener);
        });
    }

    public static void showCSView() {
        Common.getHandler().post(() ->
        {
            UIView.show(CustomerSupport.HOME, viewListener);
        });
    }

    /**
     * Maps the guide's web-view states to the same OnViewOpened and OnRewarded messages as
     * viewListener. Any other state sends nothing.
     */
    public static void showGuideView() {
        Common.getHandler().post(() -> {
            WebView.contents(new GameGuide())
                .listener((state, result) -> {
                    switch(state) {
                        default: break;
                        case OPENED:
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "2");
                            break;
                        case CLOSED:
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "1");
                            break;
                        case FAILED:
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "0");
                            break;
                        case REWARDED:
                            UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnRewarded", "");
                            break;
                    }
                })
                .show();
        });
    }

    public static void showReviewView() {
        Common.getHandler().post(() ->
        {
            UIView.show(GameReview.GAME_REVIEW, viewListener);
        });
    }

    /**
     * The exit view has no listener, so Unity gets no open or close messages for it.
     */
    public static void showExitView() {
        Common.getHandler().post(() -> {
            UIView.show(Exit.EXIT, null);
        });
    }

    public static void showTermsOfServiceView() {
        Common.getHandler().post(() -> {
            UIView.show(TermsOfService.TERMS_OF_SERVICE, viewListener);
        });
    }

    public static void showCommonWebView(String url) {
        Common.getHandler().post(() -> {
            CommonWebView.show(url, viewListener);
        });
    }

    public static void showCafeView(String url) { }

    // 포럼 메인 화면으로 넘어갑니다.
    public static void ShowForumMainView() {
        // Unlike viewListener, this listener's onRewarded sends OnViewOpened with an empty string
        // rather than OnRewarded.
        Common.getHandler().post(() -> {
            ForumUIView.showForumWebView(new UIView.UIViewListener() {
                public void onOpened() {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "2");
                }
                public void onClosed() {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "1");
                }
                public void onFailed() {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "0");
                }
                public void onRewarded() {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "");
                }
            });
        });
    }

    /**
     * Same listener behaviour as ShowForumMainView, with guildId passed to showForumWebView.
     */
    public static void ShowForumGuildView(String guildId) {
        Common.getHandler().post(() -> {
            ForumUIView.showForumWebView(guildId, new UIView.UIViewListener() {
                public void onOpened() {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "2");
                }
                public void onClosed() {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "1");
                }
                public void onFailed() {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "0");
                }
                public void onRewarded() {
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnViewOpened", "");
                }
            });
        });
    }

    // 배지 기능이 없는 버전
    public static int setLocalNotification(int time, String message, int notificationID, boolean usePlaySound) {
        // A badge count of 0 is passed through to the receiver.
        return setLocalNotificationWithBadge(time, message, notificationID, usePlaySound, 0);
    }
    
    // 배지 / 사운드 기능이 있는 버전
    public static int setLocalNotificationWithBadge(final int delaySeconds, final String msg, final int notificationID, final boolean usePlaySound, final int badgeCount){

        // Runs on the caller's thread and needs a current activity to build the intent and reach
        // AlarmManager.
        final Context context = UnityPlayer.currentActivity;
        // The extras carry everything LocalNotificationReceiver gets about this notification: ID,
        // badge, message, sound flag and product name.
        Intent notificationIntent = new Intent(context, LocalNotificationReceiver.class);
        notificationIntent.putExtra("notification-id", notificationID);
        notificationIntent.putExtra("notification-badge", badgeCount);
        notificationIntent.putExtra("notification-message", msg);
        notificationIntent.putExtra("notification-playsound", usePlaySound);
        notificationIntent.putExtra("notification-productname", UnityPluginCommon.getProductName());

        // The notification ID is also the request code, and FLAG_UPDATE_CURRENT reuses the same
        // PendingIntent. Scheduling an ID again therefore replaces its extras and its earlier
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Converts seconds to milliseconds with int arithmetic on elapsed time since boot, waking
        // the device. For example, 3600 gives 3,600,000 ms. delaySeconds must stay below 2,147,484
        // for the product to remain positive.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delaySeconds * 1000, pendingIntent);
        return notificationID;
    }

    public static void cancelLocalNotification(final int id) {

        Common.getHandler().post(() ->
        {
            Context context = UnityPlayer.currentActivity;

            // Intent matching ignores extras, so a bare intent to the same receiver with the same
            // request code finds the scheduled one. FLAG_NO_CREATE returns null when nothing was
            // scheduled under this ID.
            PendingIntent pendingIntent = PendingIntent.getBroadcast
                    (context, id,
                            new Intent(context, LocalNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                // Cancels both the PendingIntent and its alarm so the receiver is not triggered.
                pendingIntent.cancel();
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                am.cancel(pendingIntent);
            }
        });

    }

    public static void cancelAllLocalNotifications() {

        Common.getHandler().post(() ->
        {

            // Removes notifications already shown. Alarms still scheduled through
            // setLocalNotificationWithBadge are not cancelled here.
            NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        });

    }

    /**
     * Called on the caller's thread. Any exception, including one from a missing session, returns
     * "". getJoinedCountryCode and getRegion below follow the same rule.
     */
    public static String getCountryCode() {
        try{
            return Session.getInstance().getCountryCode();
        }catch(Exception e){
            return "";
        }
    }

    public static String getJoinedCountryCode() {
        try{
            return Session.getInstance().getJoinedCountryCode();
        }catch(Exception e){
            return "";
        }
    }

    public static String getRegion() {
        try{
            return Session.getInstance().getRegion();
        }catch(Exception e){
            return "";
        }
    }

    public static String getTimeZone() {
        try{
            return Util.getTimeZone();
        }catch(Exception e){
            return "";
        }
    }

    public static String getNMDeviceKey() {
        try{
            return Util.getNMDeviceKey();
        }catch(Exception e){
            return "";
        }
    }

    /**
     * Returns the string value of the current Configuration language, or "" if reading it throws.
     */
    public static String getLanguage() {
        try{
            Configuration.Language lang = Configuration.getLanguage();
            return lang.getValue();
        }catch(Exception e){
            return "";
        }
    }

    /**
     * A blocking Google Play services call made on the caller's thread. Any failure returns "".
     */
    public static String getPlatformADID()
    {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext()).getId();
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the issued OTP info to OnOTPIssued, or an empty string on failure.
     */
    public static void issueOTP()
    {
        Common.getHandler().post(() ->
        {
            Session.getInstance().issueOTP((result, info, input) -> {
                if (result.isSuccess())
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnOTPIssued", info);
                else
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnOTPIssued", "");
            });
        });
    }

    public static void requestOTPInfo(final String _otp)
    {
        Common.getHandler().post(() ->
        {
            // Always sends one JSON object to OnOTPInfo. It holds playerID, which is "" on
            // failure, and the result code as "error".
            Session.getInstance().requestOTPInfo(_otp, (result, info, input) -> {

                String playerID = result.isSuccess() ? info.getPlayerID() : "";

                JSONObject json = new JSONObject();
                try {
                    json.put("playerID", playerID);
                    json.put("error", result.getCode());

                    // 입력 실패 시 실패 횟수와 재시도 시각을 함께 전달
                    if (393219 == result.getCode()) {
                        json.put("failCount", input.getFailCount());
                        json.put("retryDateTime", input.getRetryDateTime() );
                    }
                }
                catch (JSONException e)
                {
                    Log.PrintError("onGetLocationFailed: exception=" + e.toString());
                }

                // Sent even when a put failed, with whatever fields were added before the
                // exception.
                UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnOTPInfo", json.toString());
            });
        });
    }

    public static void copyPlayerIDWithOTP(final String _otp)
    {
        Common.getHandler().post(() ->
        {
            // An empty string means success. Otherwise the reply is the result code as a decimal
            // string.
            Session.getInstance().copyPlayerIDWithOTP(_otp, (result, input) -> {
                if (result.isSuccess())
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnOTPCopied", "");
                else
                    UnityPlayer.UnitySendMessage("Plugin Callback Object", "OnOTPCopied", Integer.toString(result.getCode()));
            });
        });
    }

    // ***** ActivityHandler *****
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every lifecycle hook does nothing for the session until setZone has created it.
        if (session != null) {
            session.onActivityResult(requestCode, resultCode, data);
            Log.Print("GPGS : onActivityResult requestCode = "+requestCode+" resultCode = "+resultCode);
        }
    }
	
    public static void onNewIntent(Intent intent) {
        if (session != null) {
            session.onNewIntent(intent);
        }
    }

    public static void onResume() {
        if (session != null) {
            session.onResume();
        }
        // The launcher badge is reset to 0 on every resume, even when no session exists yet.
        IconBadgeCountUpdate.updateIconBadgeCount(UnityPlayer.currentActivity, 0);
    }

    public static void onPause(){
        if (session != null) {
            session.onPause();
        }
    }

    public static void onStop(){
        if (session != null) {
            session.onStop();
        }
    }

    public static void onDestroy(){

        if (session != null) {
            session.onDestroy();
        }
    }

    public static void onConfigurationChanged(android.content.res.Configuration newConfig) {
        if (session != null) {
            session.onConfigurationChanged(newConfig);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (session != null) {
            session.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Channel codes shared with Unity: 1 Facebook, 2 GooglePlus, 3 GameCenter, 4 EveryZalvovan.
     * Any other code gives "", which callers treat as unknown.
     */
    private static String getChannel(int channelCode){
        String channelName = "";
        if (channelCode == 1){
            channelName = "Facebook";
        } else if (channelCode == 2) {
            channelName = "GooglePlus";
        }
        else if (channelCode == 3) {
            channelName = "GameCenter";
        }
        else if (channelCode == 4) {
            channelName = "EveryZalvovan";
        }
        return channelName;
    }

}

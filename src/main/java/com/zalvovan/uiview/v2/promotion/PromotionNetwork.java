/*
 * Sends promotion-related HTTP requests through HttpAsyncTask, handing the caller's listener the
 * response. appClick and the first requestPromotionViewInfo overload build GET URLs by
 * concatenating query parameters. The second overload POSTs a JSON body with JSON Accept and
 * Content-Type headers. Game code and market come from Configuration, and the app version comes
 * from Utils.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionNetwork {

    /**
     * Each field is appended to appClick's query string exactly as it is; a null String field
     * appears as the text null.
     */
    public static class AttributionData {

        public String gameCode;
        public int adKey;
        public String deviceKey;
        public String platformAdId;
        public String channelUserId;
    }

    private static final String TAG = PromotionNetwork.class.getName();

    private static String APP_CLICK = "/ver1/app/click";

    public static void appClick(String promotionServerUrl, AttributionData data, final HttpAsyncTask.HttpAsyncTaskListener listener) {
        StringBuffer url = new StringBuffer();
        url.append(promotionServerUrl);
        url.append(APP_CLICK);
        // Values are concatenated with no URL encoding, and adKey is written in decimal.
        url.append("?targetGameCode=").append(data.gameCode);
        url.append("&adKey=").append(data.adKey);
        url.append("&deviceKey=").append(data.deviceKey);
        url.append("&platformAdId=").append(data.platformAdId);
        url.append("&channelUserId=").append(data.channelUserId);
        // channelUserId is sent twice, once under its own name and once as userId.
        url.append("&userId=").append(data.channelUserId);

        new HttpAsyncTask(url.toString(), "GET")
                .execute(listener);

        Log.v(TAG, "appClick");
    }

    public static void requestPromotionViewInfo(Context context,
                                                String url,
                                                String userId,
                                                final HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request popupInfo");

        StringBuffer uri = new StringBuffer();
        uri.append(url);
        // As in appClick, the values are appended without encoding, and the platform is always
        // NMP.
        uri.append("?gameCode=").append(Configuration.getGameCode());
        uri.append("&version=").append(Utils.getAppVersion(context));
        uri.append("&market=").append(Configuration.getMarket());
        uri.append("&userId=").append(userId);
        uri.append("&platform=").append("NMP");

        new HttpAsyncTask(uri.toString(), "GET")
                .execute(new HashMap(), listener);
    }

    /**
     * POSTs to the given url unchanged; popupNum is sent as location and jsonArray as exposures in
     * the JSON body.
     */
    public static void requestPromotionViewInfo(Context context,
                                                String url,
                                                String userId,
                                                int popupNum,
                                                JSONArray jsonArray,
                                                final HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request popupInfo : " + popupNum);
        HttpAsyncTask asyncTask = new HttpAsyncTask(url, "POST");

        JSONObject data = new JSONObject();
        try {
            data.put("gameCode", Configuration.getGameCode());
            data.put("version", Utils.getAppVersion(context));
            data.put("market", Configuration.getMarket());
            data.put("userId", userId);
            data.put("platform", "NMP");
            data.put("location", popupNum);
            data.put("exposures", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        asyncTask.addHeader("Accept", "application/json");
        asyncTask.addHeader("Content-Type", "application/json");
        asyncTask.execute(data, listener);
    }
}

/*
 * Maps a numeric code to a Contents object and opens it through the WebView builder, with an
 * adapter for the listener. Codes that match no kit constant are treated as promotion locations.
 * For those, the promotion URL is read from SessionImpl, the promotion server is asked for the
 * location's popups, and the first popup's url is opened. toEventListener adapts the public
 * UIViewListener to the kit's OnWebViewEventListener, and ForumUIView uses it too.
 */
package com.zalvovan;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.Exit;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;
import com.zalvovan.uiview.OnWebViewEventListener;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.contents.Contents;
import com.zalvovan.uiview.contents.Promotion;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the web views by code: a view code opens its kit, any other code is a promotion location.
 */
public class UIView {

    /**
     * Warnings under this tag print only while Configuration.setUseLog(true).
     */
    private static final String TAG = UIView.class.getName();

    public interface UIViewListener {
        void onOpened();
        void onClosed();
        void onFailed();
        void onRewarded();
    }

    /**
     * A null listener is allowed: the view then reports to no one.
     */
    public static void show(int code, UIViewListener listener) {
        Contents contents;
        switch (code) {
            case Notice.INTRO:
            case Notice.INGAME:
                // Both notice codes use the same contents class; the flag is true only for INGAME.
                contents = new com.zalvovan.uiview.contents.Notice(code == Notice.INGAME);
                break;
            case Coupon.COUPON:
                contents = new com.zalvovan.uiview.contents.Coupon();
                break;
            case CustomerSupport.HOME:
                contents = new com.zalvovan.uiview.contents.CustomerSupport();
                break;
            case GameReview.GAME_REVIEW:
                contents = new com.zalvovan.uiview.contents.GameReview();
                break;
            case Exit.EXIT:
                contents = new com.zalvovan.uiview.contents.Exit();
                break;
            case TermsOfService.TERMS_OF_SERVICE:
                contents = new com.zalvovan.uiview.contents.TermsOfService();
                break;
            default:
                // showPromotion opens its view itself after the network answer, so the method
                // returns here instead of reaching the shared show call.
                showPromotion(code, listener);
                return;
        }
        WebView.contents(contents).listener(toEventListener(listener)).show();
    }

    /**
     * Opens the first popup that the promotion server gives for the location; fails when it gives
     * none or the request fails.
     */
    private static void showPromotion(final int location, final UIViewListener listener) {
        SessionImpl session = SessionImpl.getInstance();
        // A missing session gives null here. Checking it first also guards the session.getPlayerID
        // call below.
        String promotionUrl = session == null ? null : session.getUrl("promotionUrl");
        if (promotionUrl == null || promotionUrl.isEmpty()) {
            Log.w(TAG, "promotionUrl is null or empty");
            // Each report to the listener is null-checked, because show allows a null listener.
            if (listener != null) listener.onFailed();
            return;
        }
        PromotionNetwork.requestPromotionViewInfo(ActivityManager.getInstance().getApplicationContext(),
                promotionUrl, session.getPlayerID(), location, new JSONArray(), (responseCode, response) -> {
            String url = "";
            try {
                // A response that is not JSON throws, is logged, and leaves url empty, so the
                // listener hears onFailed.
                JSONArray popups = new JSONObject(response).optJSONArray("popups");
                // Only the first popup counts: {"popups":[{"url":"a"},{"url":"b"}]} opens "a". An
                // absent key or {"popups":[]} leaves url empty.
                JSONObject popup = popups == null ? null : popups.optJSONObject(0);
                // optString gives "" when the popup has no url key.
                if (popup != null) url = popup.optString("url");
            } catch (JSONException e) {
                Log.w(TAG, "promotion answer : " + response);
            }
            if (url.isEmpty()) {
                Log.w(TAG, "no promotion for location " + location);
                if (listener != null) listener.onFailed();
                return;
            }
            WebView.contents(new Promotion(url)).listener(toEventListener(listener)).show();
        });
    }

    /**
     * The kit's listener that reports each state to the given listener, if any.
     */
    public static OnWebViewEventListener toEventListener(final UIViewListener listener) {
        // The null check sits inside the lambda, so the kit always gets a listener, even when the
        // game passes none.
        return (state, result) -> {
            if (listener == null) return;
            // The result argument is not used; only the state is reported. A state outside these
            // four cases does nothing.
            switch (state) {
                case OPENED: listener.onOpened(); break;
                case CLOSED: listener.onClosed(); break;
                case FAILED: listener.onFailed(); break;
                case REWARDED: listener.onRewarded(); break;
            }
        };
    }
}

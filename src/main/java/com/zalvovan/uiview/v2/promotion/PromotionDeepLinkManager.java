/*
 * Builds promotion deep-link URIs under the game's own scheme, "nm" followed by the game code, and
 * opens links. startDeepLink passes links with that scheme back into the app through
 * ActivityManager and hands any other link to the system as a view intent. Each builder logs the
 * URI it returns.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

public class PromotionDeepLinkManager {

    private static final String TAG = PromotionDeepLinkManager.class.getName();

    public static Uri getRewardedUri() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("app.event.manager");
        builder.path("purchase");
        builder.appendQueryParameter("resultCode", String.valueOf(0));
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * popupNum becomes the popupKey parameter and promotionId becomes trackingId, while type and
     * purchaseResult are always PR and promotion.
     */
    public static Uri getPurchaseUri(String promotionId, String productId, int popupNum) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority("iap");
        builder.path("purchase");
        builder.appendQueryParameter("productCode", productId);
        builder.appendQueryParameter("popupKey", String.valueOf(popupNum));
        builder.appendQueryParameter("trackingId", promotionId);
        builder.appendQueryParameter("type", "PR");
        builder.appendQueryParameter("purchaseResult", "promotion");
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * callbackId is used as the URI host, so it must be valid as an authority; getCloseUri differs
     * only in its path.
     */
    public static Uri getCallbackUri(String callbackId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority(callbackId);
        builder.path("callback");
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getCloseUri(String callbackId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority(callbackId);
        builder.path("close");
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * Keeps the URL's existing query and adds close=promotion at the end; a parameter already
     * present is not replaced, so calling this twice adds it twice.
     */
    public static Uri appendClose(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("close", "promotion");
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri appendCallback(String url, String callbackId) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("callback", callbackId);
        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Needed because links for other schemes are started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        // Links with the game's own scheme are handled in-app
        if (uri.getScheme().equals(getScheme())) {
            ActivityManager.getInstance().onNewIntent(intent);
        }
        else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                // When no app can handle the link, only a stack trace is printed and the caller is
                // not told.
                exception.printStackTrace();
            }
        }
    }
    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }
}

/*
 * Tests the web-view dialogs the session plugin opens and the links they handle. Each show is
 * found as the latest Robolectric dialog, and its WebView is located beside the view tagged
 * "progress". Link clicks are simulated by calling the page's WebViewClient with a proxy request.
 * Intents the dialog starts are read from the activity shadow and, where a round trip is needed,
 * fed back through controller.newIntent. Results are judged by the sequence of OnViewOpened texts,
 * in which "2" marks an open, "1" a close and "0" a refusal, together with started intents,
 * cookies, the clipboard and server requests.
 */
package com.cynovia.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewFactory;


import com.zalvovan.Configuration;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.internal.util.WebViewBroadcast;
import com.zalvovan.uiview.v2.promotion.PromotionDeepLinkManager;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

public class WebViewTest extends UnityHostTestBase {

    private static Dialog dialog() {
        // This is the last dialog Robolectric saw created, and it is null before any is shown.
        return ShadowDialog.getLatestDialog();
    }

    private static WebView web(Dialog d) {
        // The WebView is taken as the first child of the parent of the "progress"-tagged view, so
        // both must share one parent.
        return (WebView) ((ViewGroup) d.getWindow().getDecorView().findViewWithTag("progress").getParent()).getChildAt(0);
    }

    private static String url(Dialog d) {
        // Returns the last URL passed to loadUrl, including javascript: URLs like the paste
        // callback.
        return shadowOf(web(d)).getLastLoadedUrl();
    }

    /** Waits for a showing dialog whose WebView loaded url, and returns it. */
    private static Dialog awaitPage(String url) {
        // The URL must match exactly, so any query or encoding difference keeps the wait going
        // until it times out.
        await(() -> dialog() != null && dialog().isShowing() && url.equals(url(dialog())));
        return dialog();
    }

    /** The page follows a link, as the WebView would; true when the kit took it. */
    private static boolean link(Dialog d, String url) {
        // The proxy answers only getUrl. Every other method returns null, so a client that reads a
        // primitive such as isForMainFrame would get a NullPointerException.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(url) : null);
        // The client's return value is passed through unchanged. The following idle lets any work
        // posted while handling the link run before the caller asserts.
        boolean taken = shadowOf(web(d)).getWebViewClient().shouldOverrideUrlLoading(web(d), request);
        idle();
        return taken;
    }

    private Intent started() {
        // Takes the next started activity off the shadow's queue, or null when none is waiting.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String nm() {
        return "nm" + Configuration.getGameCode() + "://";
    }

    // Coupon: events page with cookies and open log; "2"/"1" on back and close broadcast; "0" before sign-in and after "do not show today".
    @Test
    public void couponView() throws Exception {
        UnityPluginZalvovanS.create();
        UnityPluginZalvovanS.setZone("sample", "dev", 6, 300);
        awaitMessage("OnSetZone");
        // Before signIn the coupon view refuses with "0".
        UnityPluginZalvovanS.showCouponView();
        assertEquals("0", awaitMessage("OnViewOpened"));
        UnityPluginZalvovanS.signIn();
        awaitMessage("OnSignIn");
        SessionImpl session = SessionImpl.getInstance();
        // The coupon page is the session's "couponUrl" plus "/coupon/events".
        String page = session.getUrl("couponUrl") + "/coupon/events";

        UnityPluginZalvovanS.showCouponView();
        Dialog d = awaitPage(page);
        // The cookie string is passed as the failure message, so a mismatch prints every cookie
        // that was set.
        String cookies = CookieManager.getInstance().getCookie(page);
        assertTrue(cookies, cookies.contains("gameToken=" + session.getGameToken()) && cookies.contains("userId=" + session.getPlayerID())
                && cookies.contains("gameCode=" + Configuration.getGameCode()));
        // Opening the view makes one platform log request, whose logId is 102.
        await(() -> !server.received("/log/platform").isEmpty());
        assertEquals(102, server.received("/log/platform").get(0).getInt("logId"));
        // Back closes the view. The third OnViewOpened text, after "0" and "2", is "1".
        d.onBackPressed();
        idle();
        assertFalse(d.isShowing());
        assertEquals("1", sent("OnViewOpened").get(2));

        UnityPluginZalvovanS.showCouponView();
        // Waits for a new dialog distinct from d, because the closed one is still the latest until
        // the next show creates its own.
        await(() -> dialog() != d && dialog().isShowing());
        Dialog second = dialog();
        WebViewBroadcast.requestClose();
        idle();
        assertFalse(second.isShowing());

        UnityPluginZalvovanS.showCouponView();
        await(() -> dialog() != second && dialog().isShowing());
        // "notShowToday" closes this third view. After that the next show refuses, giving the full
        // run 0,2,1,2,1,2,1,0: one refusal before sign-in, three open/close pairs and a final
        // refusal.
        dialog().getWindow().getDecorView().findViewWithTag("notShowToday").performClick();
        idle();
        UnityPluginZalvovanS.showCouponView();
        await(() -> sent("OnViewOpened").size() == 8);
        assertEquals("0,2,1,2,1,2,1,0", String.join(",", sent("OnViewOpened")));
    }

    // Each other show call opens its own page; exit sends nothing; an empty url or guild id fails.
    @Test
    public void otherViewsOpenTheirPages() {
        signIn();
        String web = serverUrl() + "/web";
        // The LinkedHashMap keeps insertion order, so views open in the listed order.
        Map<Runnable, String> views = new LinkedHashMap<>();
        views.put(() -> UnityPluginZalvovanS.showNoticeView(true), web + "/notice/ingame");
        views.put(() -> UnityPluginZalvovanS.showNoticeView(false), web + "/notice/intro");
        views.put(UnityPluginZalvovanS::showCSView, web + "/cs");
        views.put(UnityPluginZalvovanS::showReviewView, web + "/review");
        views.put(UnityPluginZalvovanS::showTermsOfServiceView, web + "/terms");
        views.put(UnityPluginZalvovanS::showGuideView, web + "/guide");
        views.put(() -> UnityPluginZalvovanS.showCommonWebView(web + "/any"), web + "/any");
        views.put(UnityPluginZalvovanS::ShowForumMainView, web + "/forum");
        // The guild id's space is percent-encoded in the page URL, so "g 1" becomes "g%201".
        views.put(() -> UnityPluginZalvovanS.ShowForumGuildView("g 1"), web + "/forum/guild/g%201");
        views.put(UnityPluginZalvovanS::showExitView, web + "/exit");
        for (Map.Entry<Runnable, String> view : views.entrySet()) {
            view.getKey().run();
            Dialog d = awaitPage(view.getValue());
            // Each view is closed before the next show, since a show while one is open is refused.
            WebViewBroadcast.requestClose();
            idle();
            assertFalse(view.getValue(), d.isShowing());
        }
        // An empty URL and an empty guild id are each refused with "0".
        UnityPluginZalvovanS.showCommonWebView("");
        awaitMessage("OnViewOpened");
        UnityPluginZalvovanS.ShowForumGuildView("");
        awaitMessage("OnViewOpened");
        // Ten views open, but only nine report "2" then "1", because exit reports nothing. The two
        // refusals add "00", for 20 characters in all.
        assertEquals("21".repeat(9) + "00", String.join("", sent("OnViewOpened")));
    }

    // Promotion: location 1 opens its popup page, a location without popups fails.
    @Test
    public void promotionView() throws Exception {
        signIn();
        UnityPluginZalvovanS.showPromotionView(1);
        awaitPage(serverUrl() + "/web/promotion/1");
        // The server received a popup request carrying location 1.
        assertEquals(1, server.received("/promotion/popups").get(0).getInt("location"));
        // After the close broadcast, location 2 has no popups and is refused, giving "2,1,0".
        WebViewBroadcast.requestClose();
        UnityPluginZalvovanS.showPromotionView(2);
        await(() -> sent("OnViewOpened").size() == 3);
        assertEquals("2,1,0", String.join(",", sent("OnViewOpened")));
    }

    // A second show while a view is open fails and leaves the first open.
    @Test
    public void secondShowFails() {
        signIn();
        UnityPluginZalvovanS.showCouponView();
        assertEquals("2", awaitMessage("OnViewOpened"));
        Dialog d = dialog();
        // With the coupon view open, a CS show is refused with "0", and the same dialog stays on
        // screen.
        UnityPluginZalvovanS.showCSView();
        assertEquals("0", awaitMessage("OnViewOpened"));
        assertTrue(d.isShowing());
        assertEquals(d, dialog());
    }

    // Links the view answers itself: reward, copy, paste, run; other links load in the page.
    @Test
    public void pageLinksAnsweredByTheView() {
        signIn();
        UnityPluginZalvovanS.showCouponView();
        awaitMessage("OnViewOpened");
        Dialog d = dialog();
        // The reward link sends one OnRewarded.
        link(d, nm() + "nmwebview/reward");
        assertEquals(1, sent("OnRewarded").size());
        // The copy link's text parameter is decoded and placed on the clipboard.
        link(d, nm() + "nmwebview/copy?text=" + Uri.encode("say \"hi\""));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("say \"hi\"", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Paste calls the named JavaScript function with the clipboard text as a quoted string
        // literal, so the inner quotes in say "hi" arrive escaped.
        link(d, nm() + "nmwebview/paste?callback=f");
        assertEquals("javascript:f(\"say \\\"hi\\\"\")", url(d));
        // An ordinary page link is not taken, so the WebView loads it itself.
        assertFalse(link(d, serverUrl() + "/web/other"));
        // The run link shows an alert whose message is the game code, and the view stays open
        // beneath it.
        link(d, nm() + "nmwebview/run?gameCode=sample");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog run = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(run.isShowing());
        assertEquals("sample", shadowOf(run).getMessage().toString());
        assertTrue(d.isShowing());
    }

    // Links the view starts: show, purchase, market, and app.event.manager, which closes the view.
    @Test
    public void pageLinksStarted() {
        signIn();
        UnityPluginZalvovanS.showCouponView();
        awaitMessage("OnViewOpened");
        Dialog d = dialog();
        // The show link starts an activity whose data is the decoded url parameter.
        link(d, nm() + "nmwebview/show?url=" + Uri.encode("https://x.test/a?b=1"));
        assertEquals("https://x.test/a?b=1", started().getDataString());
        // The purchase link starts nmiap<gameCode>://purchase, carrying the product code and the
        // signed-in player id.
        link(d, nm() + "nmwebview/purchase?productCode=P1");
        Uri purchase = started().getData();
        assertEquals("nmiap" + Configuration.getGameCode() + "://purchase", purchase.getScheme() + "://" + purchase.getHost());
        assertEquals("P1", purchase.getQueryParameter("productCode"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), purchase.getQueryParameter("playerId"));
        // Market links are started as they are, and the view stays open.
        link(d, "market://details?id=x.y");
        assertEquals("market://details?id=x.y", started().getDataString());
        assertTrue(d.isShowing());
        // An app.event.manager link is started unchanged and closes the view, so the run ends
        // "2,1".
        link(d, nm() + "app.event.manager/purchase?resultCode=0");
        assertEquals(nm() + "app.event.manager/purchase?resultCode=0", started().getDataString());
        assertFalse(d.isShowing());
        assertEquals("2,1", String.join(",", sent("OnViewOpened")));
    }

    // Another kit's link comes back through onNewIntent: U opens over the first, which closes by closeId; closing U calls back.
    @Test
    public void deepLinkRoundTrip() {
        signIn();
        UnityPluginZalvovanS.showCouponView();
        awaitMessage("OnViewOpened");
        Dialog first = dialog();
        String u = serverUrl() + "/web/u";
        // The commonwebview/show link leaves as a started intent. Delivering it back through
        // newIntent opens a second dialog at u.
        link(first, nm() + "commonwebview/show?url=" + Uri.encode(u));
        controller.newIntent(started());
        Dialog over = awaitPage(u);
        assertNotSame(first, over);
        // Opening it also starts a close intent aimed at the first view: host "coupon", path
        // "/close".
        Intent close = started();
        assertEquals("coupon", close.getData().getHost());
        assertEquals("/close", close.getData().getPath());
        // Delivering that intent closes the first dialog without a "1". The run stays at "2",
        // because the view Unity opened still counts as open.
        controller.newIntent(close);
        idle();
        assertFalse(first.isShowing());
        assertTrue(over.isShowing());
        assertEquals("2", String.join(",", sent("OnViewOpened")));
        // Backing out of the second view starts nm…coupon/callback. Only delivering that callback
        // reports "1" to Unity.
        over.onBackPressed();
        idle();
        assertEquals(nm() + "coupon/callback", started().getDataString());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(nm() + "coupon/callback")));
        assertEquals("2,1", String.join(",", sent("OnViewOpened")));

        // A commonwebview/show link without a url shows an alert whose message starts "Url is null
        // or empty".
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(nm() + "commonwebview/show")));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Url is null or empty"));
    }

    // The view's own close link comes back through onNewIntent: it closes and reports "1" once; a stray callback then reports nothing.
    @Test
    public void ownCloseLinkReportsClosedOnce() {
        signIn();
        UnityPluginZalvovanS.showCSView();
        awaitMessage("OnViewOpened");
        Dialog d = dialog();
        // The CS view's own close link is started and then delivered back. The view closes and
        // reports "1" once, and a later stray callback adds nothing.
        link(d, nm() + "customersupport/close");
        controller.newIntent(started());
        idle();
        assertFalse(d.isShowing());
        assertEquals("2,1", String.join(",", sent("OnViewOpened")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(nm() + "customersupport/callback")));
        idle();
        assertEquals("2,1", String.join(",", sent("OnViewOpened")));
    }

    // The activity's lifecycle reaches the view: stop hides, resume shows, destroy closes.
    @Test
    public void lifecycleReachesTheView() {
        signIn();
        UnityPluginZalvovanS.showCouponView();
        awaitMessage("OnViewOpened");
        Dialog d = dialog();
        // Stop hides the dialog without reporting a close, and restart plus resume shows it again.
        controller.pause().stop();
        idle();
        assertFalse(d.isShowing());
        controller.restart().resume();
        idle();
        assertTrue(d.isShowing());
        // Destroy closes it, and the run is "2,1" with one close.
        controller.pause().stop().destroy();
        idle();
        assertFalse(d.isShowing());
        assertEquals("2,1", String.join(",", sent("OnViewOpened")));
    }

    // Promotion deep links: own scheme to Contents.onDeepLink, others started; appClick reaches the server and answers the listener.
    @Test
    public void promotionDeepLinksAndAppClick() throws Exception {
        signIn();
        String u = serverUrl() + "/web/promo";
        // A link in the kit's own scheme opens a view at the encoded URL.
        PromotionDeepLinkManager.startDeepLink(Uri.parse(nm() + "commonwebview/show?url=" + Uri.encode(u)));
        awaitPage(u);
        // A link in any other scheme is started as an activity.
        PromotionDeepLinkManager.startDeepLink(Uri.parse("https://x.test/p"));
        assertEquals("https://x.test/p", started().getDataString());

        PromotionNetwork.AttributionData data = new PromotionNetwork.AttributionData();
        data.gameCode = "other";
        data.adKey = 7;
        data.deviceKey = "D1";
        data.platformAdId = "A1";
        data.channelUserId = "C1";
        AtomicReference<String> answer = new AtomicReference<>();
        // The listener gets the HTTP code and body, stored here as "code body".
        PromotionNetwork.appClick(serverUrl(), data, (code, response) -> answer.set(code + " " + response));
        await(() -> answer.get() != null);
        JSONObject click = server.received("/ver1/app/click").get(0);
        assertEquals("other 7 D1 C1", click.getString("targetGameCode") + " " + click.getString("adKey") + " "
                + click.getString("deviceKey") + " " + click.getString("userId"));
        // The first 4 characters are stripped, three digits and a space, which leaves the body
        // JSON, whose errorCode is 0.
        assertEquals(0, new JSONObject(answer.get().substring(4)).getInt("errorCode"));
        assertTrue(answer.get().startsWith("200 "));
    }

    // In a web process the first view sets WebView's data directory suffix; a view opened after a WebView exists there opens too.
    @Test
    public void viewOpensAgainInWebProcess() throws Exception {
        // The process name ends in ":web", so the first view takes the web-process path and sets
        // the WebView data directory suffix.
        ShadowApplication.setProcessName(activity.getPackageName() + ":web");
        signIn();
        UnityPluginZalvovanS.showCouponView();
        awaitMessage("OnViewOpened");
        WebViewBroadcast.requestClose();
        idle();
        // Sets WebViewFactory's provider field so that a provider is present, as after a WebView
        // has already been created. Every method of this proxy returns null.
        Class<?> provider = Class.forName("android.webkit.WebViewFactoryProvider");
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance",
                Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[]{provider}, (p, m, a) -> null));
        try {
            UnityPluginZalvovanS.showCouponView();
            await(() -> sent("OnViewOpened").size() == 3);
        } finally {
            // The field is cleared in finally, so a timeout does not leave the provider set for
            // later tests.
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        // The third view opened, so the run is "2,1,2".
        assertEquals("2,1,2", String.join(",", sent("OnViewOpened")));
    }
}

package com.zalvovan;

import com.zalvovan.uiview.WebView;
import com.zalvovan.uiview.contents.Forum;

/**
 * Opens the forum pages.
 */
public class ForumUIView {

    public static void showForumWebView(UIView.UIViewListener listener) {
        WebView.contents(new Forum(null)).listener(UIView.toEventListener(listener)).show();
    }

    /**
     * A null or empty guildId fails with WebViewResult.RESULT_CODE_FORUM_EMPTY_GUILD_ID.
     */
    public static void showForumWebView(String guildId, UIView.UIViewListener listener) {
        WebView.contents(new Forum(guildId == null ? "" : guildId)).listener(UIView.toEventListener(listener)).show();
    }
}

package com.zalvovan.uiview.contents

import android.content.Context
import android.net.Uri

import com.zalvovan.uiview.WebViewResult

/*
 * ZalvovanS WebView (Forum): the main page when guildId is null, else the guild's page.
 */
internal class Forum(private val guildId: String?) : PageContents(ForumGlobal) {

    override fun pageUrl() =
        settingUrl("forumUrl", if (guildId == null) "/forum" else "/forum/guild/${Uri.encode(guildId)}")

    override fun onLoadUrl(context: Context): URLResult {
        if (guildId?.isEmpty() == true) {
            return toUrlResult(resultFactory.create(WebViewResult.RESULT_CODE_FORUM_EMPTY_GUILD_ID))
        }
        return super.onLoadUrl(context)
    }
}

internal object ForumGlobal : KitGlobal("forum", 8)

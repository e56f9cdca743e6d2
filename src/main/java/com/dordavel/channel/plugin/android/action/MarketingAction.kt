package com.dordavel.channel.plugin.android.action

import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.rest.Marketing

/** Reports to the service what the user did with a marketing message. */
object MarketingAction {
    /** A click on the marketing's link [url] in the chat [chatId]; a marketing without type or id is not reported. */
    @JvmStatic
    fun sendClickEvent(marketing: Marketing?, url: String, chatId: String) {
        val type = marketing?.type ?: return
        val id = marketing.id ?: return
        Api.clickMarketing(chatId, type, id, url).call()
    }
}

package com.dordavel.channel.plugin.android.action

import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.rest.Marketing

/** Reports to the service what the user did with a marketing message. */
object MarketingAction {
    /** A click on the marketing's link [url] (null: no link) in the chat [chatId]; without type, id or chat nothing is reported. */
    @JvmStatic
    fun sendClickEvent(marketing: Marketing?, url: String?, chatId: String?) = send(marketing, chatId, "click", url)

    /** The marketing message was shown in the chat [chatId]. */
    @JvmStatic
    fun sendViewEvent(marketing: Marketing?, chatId: String?) = send(marketing, chatId, "view", null)

    private fun send(marketing: Marketing?, chatId: String?, event: String, url: String?) {
        val type = marketing?.type ?: return
        val id = marketing.id ?: return
        Api.sendMarketingEvent(chatId ?: return, type, id, event, url).call()
    }
}

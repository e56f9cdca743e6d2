package com.dordavel.channel.plugin.android.action

import com.dordavel.channel.plugin.android.global.Api
import com.dordavel.channel.plugin.android.model.rest.Marketing

/** Reports to the service what the user did with a marketing message. */
object MarketingAction {
    /** A click on the marketing's link [url] (null: no link) in the chat [chatId]; a marketing without type or id, or no chat, is not reported. */
    @JvmStatic
    fun sendClickEvent(marketing: Marketing?, url: String?, chatId: String?) {
        val type = marketing?.type ?: return
        val id = marketing.id ?: return
        Api.clickMarketing(chatId ?: return, type, id, url).call()
    }

    /** The marketing message was shown in the chat [chatId]. */
    @JvmStatic
    fun sendViewEvent(marketing: Marketing?, chatId: String?) {
        val type = marketing?.type ?: return
        val id = marketing.id ?: return
        Api.viewMarketing(chatId ?: return, type, id).call()
    }
}

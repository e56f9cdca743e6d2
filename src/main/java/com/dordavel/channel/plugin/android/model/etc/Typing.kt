package com.dordavel.channel.plugin.android.model.etc

/**
 * A typing event that the socket sends: [action] is "start" or "stop" in the chat [chatId].
 */
data class Typing(
    val action: String,
    val chatId: String,
) {
    companion object {
        @JvmStatic
        fun create(action: String, chatId: String) = Typing(action, chatId)
    }
}

package io.channel.plugin.android.presentation.common.message.model

import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.enumerate.AlertLevel

/** A message as a popup shows it, with the alert level it came with (null: none). */
class MessageContentItem(
    val message: Message,
    val alertLevel: AlertLevel? = null,
) {
    val chatId get() = message.chatId
    val messageId get() = message.id
    val marketing get() = message.marketing
    val form get() = message.form
    val files get() = message.files
    val webPage get() = message.webPage
    val buttons get() = message.buttons
    val plainText get() = message.plainText
}

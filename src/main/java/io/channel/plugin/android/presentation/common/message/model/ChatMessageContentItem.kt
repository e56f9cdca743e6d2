package io.channel.plugin.android.presentation.common.message.model

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.UserChat
import io.channel.plugin.android.model.entity.ProfileEntity

/** One chat as a list row: the chat, its last message, who wrote it, and its unread session. */
data class ChatMessageContentItem(
    val userChat: UserChat,
    val message: Message?,
    val profile: ProfileEntity?,
    val session: Session?,
) {
    val chatId: String get() = userChat.id
    val isAi: Boolean get() = userChat.handlingType == "alf"
    val unread: Int get() = session?.unread ?: 0
}

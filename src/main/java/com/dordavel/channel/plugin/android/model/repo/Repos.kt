package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.model.rest.media.instagram.Instagram
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ManagerStore

/**
 * A server response that puts what it carries into the stores.
 */
abstract class BaseRepo {
    abstract fun update()
}

data class UserChatsRepo(
    val next: String?,
    val userChats: List<UserChat>?,
    val sessions: List<Session>?,
    val messages: List<Message>?,
    val managers: List<Manager>?,
    val bots: List<Bot>?,
)

data class ManagersRepo(
    val managers: List<Manager>,
)

/** A chat's messages (those of its AI-agent threads too) and the chat, for the chat screen; their senders go to the stores. */
data class MessagesRepo(
    val messages: List<Message>,
    val userChat: UserChat? = null,
    val managers: List<Manager> = listOf(),
    val bots: List<Bot> = listOf(),
) : BaseRepo() {
    override fun update() {
        ManagerStore.get().managers.add(managers)
        BotStore.get().bots.add(bots)
    }
}

data class MessageRepo(
    val message: Message,
)

data class UserChatRepo(
    val userChat: UserChat,
)

/** The channel's lounge media: its Instagram account, when it has one. */
data class LoungeMediaRepo(
    val instagram: Instagram?,
)

package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.UserChat
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Manager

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

/** A chat's messages (those of its AI-agent threads too), for the chat screen. */
data class MessagesRepo(
    val messages: List<Message>,
)

data class MessageRepo(
    val message: Message,
)

data class UserChatRepo(
    val userChat: UserChat,
)

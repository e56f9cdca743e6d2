/*
 * All state lives in maps keyed by id and persists across calls. Each handler merges its input and
 * then rebuilds the whole row list from scratch. Nothing is handed on until initialize has been
 * called. reset drops the chats, messages and sessions, but keeps managers, bots, the default bot
 * id and the initialized flag.
 */
package io.channel.plugin.android.presentation.common.message.producer

import com.dordavel.channel.plugin.android.model.rest.Message
import com.dordavel.channel.plugin.android.model.rest.Session
import com.dordavel.channel.plugin.android.model.rest.UserChat
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.presentation.common.message.model.ChatMessageContentItem

/**
 * Keeps the chats, their last messages, sessions and writers, and hands on the chat rows (newest first)
 * after every change. A message with no known writer is shown as the default bot's.
 */
class ChatMessageItemsProducer(private val onItems: (List<ChatMessageContentItem>) -> Unit) {
    /**
     * Insertion order only decides ties in the sort, because sortedByDescending is stable.
     */
    private val userChats = LinkedHashMap<String, UserChat>()
    /**
     * Keyed by chat id and holds at most one message per chat.
     */
    private val messages = HashMap<String, Message>()
    private val sessions = HashMap<String, Session>()
    private val managers = HashMap<String, Manager>()
    private val bots = HashMap<String, Bot>()
    private var defaultBotId: String? = null
    /**
     * initialize does not emit by itself, so the first list goes out with the next change after
     * it.
     */
    private var initialized = false

    fun initialize() {
        initialized = true
    }

    /**
     * Does not emit, so listeners keep the old rows until the next change.
     */
    fun reset() {
        userChats.clear()
        messages.clear()
        sessions.clear()
    }

    /**
     * Merges rather than replaces: a chat missing from these lists stays as it was.
     */
    fun handleResponse(userChats: List<UserChat>, sessions: List<Session>, messages: List<Message>, managers: List<Manager>, bots: List<Bot>) {
        userChats.forEach { this.userChats[it.id] = it }
        sessions.forEach { this.sessions[it.chatId] = it }
        messages.forEach { putMessage(it) }
        managers.forEach { this.managers[it.id] = it }
        bots.forEach { this.bots[it.id] = it }
        emit()
    }

    fun handleDefaultBotId(botId: String?) {
        defaultBotId = botId
        emit()
    }

    fun handleUserChatSocketData(userChat: UserChat, message: Message?, manager: Manager?, bot: Bot?) {
        userChats[userChat.id] = userChat
        message?.let { putMessage(it) }
        manager?.let { managers[it.id] = it }
        bot?.let { bots[it.id] = it }
        emit()
    }

    /**
     * A null session drops the chat's unread state, so its row then counts 0 unread.
     */
    fun handleSession(chatId: String, session: Session?) {
        if (session == null) sessions.remove(chatId) else sessions[chatId] = session
        emit()
    }

    /**
     * A message for a chat that is not yet known is dropped, not held back for later.
     */
    fun handleMessage(message: Message) {
        if (message.chatId in userChats) {
            putMessage(message)
            emit()
        }
    }

    fun handleManager(manager: Manager) {
        managers[manager.id] = manager
        emit()
    }

    fun handleBot(bot: Bot) {
        bots[bot.id] = bot
        emit()
    }

    /**
     * The channel is not stored; the call only re-sends the current rows.
     */
    fun handleChannel(channel: Channel) = emit()

    fun handleUserChatDelete(chatId: String) {
        userChats.remove(chatId)
        messages.remove(chatId)
        sessions.remove(chatId)
        emit()
    }

    /** Only the newest message of a chat is kept. */
    private fun putMessage(message: Message) {
        val last = messages[message.chatId]
        // The <= means a message with the same createdAt replaces the stored one.
        if (last == null || last.createdAt <= message.createdAt) messages[message.chatId] = message
    }

    private fun emit() {
        if (!initialized) return
        // Sort key is the last message time, else the chat's updatedAt, else 0. For example, chat
        // A with a message at 200 and chat B with no message but updatedAt 300 give the order B,
        // A.
        val items = userChats.values
            .sortedByDescending { messages[it.id]?.createdAt ?: it.updatedAt ?: 0L }
            .map { chat ->
                val message = messages[chat.id]
                // A chat with no message has a null personType and so falls to the default bot as
                // well; an unknown manager or bot id gives no profile.
                val profile = when (message?.personType) {
                    "manager" -> managers[message.personId]
                    "bot" -> bots[message.personId]
                    "user" -> null
                    else -> bots[defaultBotId]
                }
                ChatMessageContentItem(chat, message, profile, sessions[chat.id])
            }
        onItems(items)
    }
}

package com.dordavel.channel.plugin.android.activity.chat.model

import com.dordavel.channel.plugin.android.activity.chat.type.ContentType
import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.enumerate.SendingState
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.api.WorkflowButton

/** A row of the chat list: ordered by primaryKey, told apart by secondaryKey. */
interface MessageItem {
    val primaryKey: Long
    val secondaryKey: String?
    val type: MessageType
}

/** A row that joins the bubbles next to it when they are the same person's. */
abstract class ConnectableMessageItem : MessageItem {
    abstract val createdAt: Long

    open fun isSamePerson(message: Any?): Boolean = false
}

/** A message the user is sending, shown until the service has it. */
abstract class SendItem(
    val chatId: String?,
    val page: String?,
    val createdAt: Long,
    val requestId: String,
    sendingState: SendingState,
) : MessageItem {
    val state: SendingState = sendingState

    override val secondaryKey: String?
        get() = requestId

    abstract val contentType: ContentType

    abstract fun shouldShowTempMessage(): Boolean

    abstract fun recreate(): SendItem

    abstract fun recreateWithSendingStateOf(newState: SendingState): SendItem
}

/** A message of the chat as the service has it. */
data class ChatMessageItem(val message: Message) : MessageItem {
    override val primaryKey: Long
        get() = message.createdAt

    override val secondaryKey: String
        get() = message.id

    override val type: MessageType
        get() = if (message.personType == "user") MessageType.USER else MessageType.HOST
}

/** The workflow buttons that the last message asks the user to pick from. */
data class HandlingButtonItem(val createdAt: Long, val buttons: List<WorkflowButton>) : MessageItem {
    override val primaryKey: Long
        get() = createdAt.inc()

    override val secondaryKey: String
        get() = type.name

    override val type: MessageType
        get() = MessageType.HANDLING_BUTTON
}

/** How a row is drawn beside its neighbours. */
class MessageRenderOptions(private val prevUserMessage: Boolean) {
    fun hasPrevUserMessage(): Boolean = prevUserMessage
}

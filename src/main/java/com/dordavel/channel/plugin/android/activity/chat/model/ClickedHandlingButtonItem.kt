/*
 * A single chat row for a clicked workflow button that is changed in place rather than rebuilt.
 * show fills the request id, button name and buttons and stamps the current time, markAnimated
 * sets the animation flag, and clear resets every field. Each returns the same instance, so calls
 * can be chained.
 */
package com.dordavel.channel.plugin.android.activity.chat.model

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType

import io.channel.plugin.android.model.api.WorkflowButton

class ClickedHandlingButtonItem : ConnectableMessageItem(), MessageItem {

    var requestId: String? = null
        private set

    var buttonName: String? = null
        private set

    var animated: Boolean = false
        private set

    override var createdAt: Long = 0L
        private set

    var buttons: List<WorkflowButton>? = null
        private set

    /**
     * A fixed key four below Long.MAX_VALUE that does not depend on createdAt.
     */
    override val primaryKey: Long
        get() = Long.MAX_VALUE - 4L

    override val secondaryKey: String
        get() = type.name

    override val type: MessageType
        get() = MessageType.CLICKED_HANDLING_BUTTON

    fun show(requestId: String, buttonName: String, buttons: List<WorkflowButton>?): ClickedHandlingButtonItem {
        this.requestId = requestId
        this.buttonName = buttonName
        this.buttons = buttons
        // Each show starts un-animated until markAnimated is called.
        this.animated = false
        this.createdAt = System.currentTimeMillis()
        return this
    }

    fun markAnimated(): ClickedHandlingButtonItem {
        animated = true
        return this
    }

    fun clear(): ClickedHandlingButtonItem {
        requestId = null
        buttonName = null
        buttons = null
        animated = false
        createdAt = 0L
        return this
    }

    fun matches(id: String?): Boolean {
        // A null id never matches, even after clear has set requestId to null.
        return id != null && id == requestId
    }

    /**
     * Any SendItem counts as the same person, and a USER chat message counts only while a request
     * is shown.
     */
    override fun isSamePerson(message: Any?): Boolean {
        return when {
            message is SendItem -> true
            message is ChatMessageItem && requestId != null && message.type == MessageType.USER -> true
            else -> false
        }
    }
}

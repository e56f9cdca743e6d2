/*
 * Holds a language-change log entry for a message: the current and proposed language, a
 * confirmation flag and the choices offered.
 */
package com.dordavel.channel.plugin.android.activity.chat.model

import com.dordavel.channel.plugin.android.activity.chat.type.MessageType
import com.dordavel.channel.plugin.android.model.rest.Language
import com.dordavel.channel.plugin.android.model.rest.Message

data class ChatLanguageChangeLogItem(
    private val originMessage: Message,
    val actualCurrentLanguageName: String,
    val actualCurrentLanguageCode: String,
    val expectedChangeLanguageCode: String,
    val expectedChangeLanguageName: String,
    val isConfirm: Boolean,
    val availableLanguages: List<Language>
) : MessageItem {

    /**
     * One past the source message's creation time, e.g. 1000 becomes 1001.
     */
    override val primaryKey: Long
        get() = originMessage.createdAt.inc()

    override val secondaryKey: String?
        get() = type.name

    override val type: MessageType
        get() = MessageType.LANGUAGE_CHANGE_LOG
}

/*
 * Kinds of chat content, with user chat as its one kind.
 */
package com.dordavel.channel.plugin.android.activity.common.chat

enum class ChatContentType {
    USER_CHAT,
}

/*
 * Gets the chat id of a tapped or long-pressed chat row.
 */
package io.channel.plugin.android.feature.lounge.screens.chats.listener

interface OnChatItemClickListener {
    fun onClick(chatId: String)
    fun onLongClick(chatId: String)
}

/*
 * Holds an id, chat type and chat id, plus an optional duration and completion flag.
 */
package io.channel.plugin.android.model.api

data class MessageAlfThread(
    val id: String,
    val chatType: String,
    val chatId: String,
    val duration: Long?,
    val completed: Boolean?,
)

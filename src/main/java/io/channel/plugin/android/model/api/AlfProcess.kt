/*
 * Holds an action, a chat id and an event string as one record.
 */
package io.channel.plugin.android.model.api

internal data class AlfProcess(
    val action: String,
    val chatId: String,
    val event: String,
)

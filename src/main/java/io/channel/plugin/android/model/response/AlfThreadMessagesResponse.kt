/*
 * Holds a thread's messages with the bots and managers they reference; update hands the bots and
 * managers to their shared stores, and the messages are not stored by update.
 */
package io.channel.plugin.android.model.response

import com.dordavel.channel.plugin.android.model.repo.BaseRepo
import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.api.Bot
import io.channel.plugin.android.model.api.Manager
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ManagerStore

data class AlfThreadMessagesResponse(
    val messages: List<Message> = listOf(),
    val bots: List<Bot> = listOf(),
    val managers: List<Manager> = listOf()
): BaseRepo() {
    /**
     * Every list defaults to empty, so a response that lacks a field passes an empty list to add.
     */
    override fun update() {
        BotStore.get().bots.add(bots)
        ManagerStore.get().managers.add(managers)
    }
}

package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.model.rest.Message
import io.channel.plugin.android.model.entity.ProfileEntity
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ManagerStore

object ProfileSelector {
    /** The manager or bot that wrote the message, null for the user or an unknown author. */
    @JvmStatic
    fun getMessageAuthorProfile(message: Message): ProfileEntity? = when (message.personType) {
        "manager" -> ManagerStore.get().managers[message.personId]
        "bot" -> BotStore.get().bots[message.personId]
        else -> null
    }
}

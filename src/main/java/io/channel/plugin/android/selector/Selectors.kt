package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.model.rest.UserChat
import com.dordavel.channel.plugin.android.store.binder.Binder1
import com.dordavel.channel.plugin.android.store.binder.Binder2
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.store.ChannelOperationStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.UserStore

fun bindChannel(action: (Channel?) -> Unit): Binder = Binder1(ChannelStore.get().channelState).bind(action)

/**
 * The "new chat" button shows once the channel is loaded, unless the user is constrained.
 */
fun bindChatsScreenNewChat(action: (Boolean) -> Unit): Binder =
    Binder2(ChannelStore.get().channelState, UserStore.get().user).bind { channel, user ->
        action(channel != null && user?.constrainted != true)
    }

/**
 * The operation (working hours) that answers this chat: its own, else the channel's default.
 */
fun UserChat.bindChatOperation(action: (ChannelOperation?) -> Unit): Binder =
    Binder1(ChannelOperationStore.get().channelOperations).bind { operations ->
        action(operations[channelOperationId ?: ""] ?: operations.values.find { it.defaultOperation })
    }

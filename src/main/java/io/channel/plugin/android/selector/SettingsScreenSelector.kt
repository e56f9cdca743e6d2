/*
 * Joins the channel state and the user into one header value and calls the action when either
 * changes.
 */
package io.channel.plugin.android.selector

import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.store.binder.Binder2
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.UserStore

object SettingsScreenSelector {
    /** What the settings header shows: the channel and the user. */
    data class HeaderState(val channel: Channel?, val user: User?)

    /**
     * Either field may be null until its store is loaded.
     */
    @JvmStatic
    fun bindSettingsHeaderState(action: (HeaderState) -> Unit): Binder =
        Binder2(ChannelStore.get().channelState, UserStore.get().user).bind { channel, user ->
            action(HeaderState(channel, user))
        }
}

package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.User
import com.dordavel.channel.plugin.android.open.option.Language
import io.channel.plugin.android.model.api.Channel
import io.channel.plugin.android.model.api.Plugin
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.PluginStore
import io.channel.plugin.android.store.SettingsStore
import io.channel.plugin.android.store.UserStore

/**
 * What booting a member gives: the channel, the member's user, the plugin and the session JWT.
 */
data class BootRepo(
    val channel: Channel,
    val user: User,
    val plugin: Plugin,
    val sessionJwt: String,
) : BaseRepo() {
    /** The boot request: the plugin key and the member id (null: an anonymous member). */
    data class Request(val pluginKey: String, val memberId: String?)

    /** Fills the channel, user and plugin stores, and the language from the user's. */
    override fun update() {
        ChannelStore.get().channelState.set(channel)
        UserStore.get().user.set(user)
        PluginStore.get().plugin.set(plugin)
        Language.values().firstOrNull { it.toString() == user.language }?.let { SettingsStore.get().language.set(it) }
    }
}

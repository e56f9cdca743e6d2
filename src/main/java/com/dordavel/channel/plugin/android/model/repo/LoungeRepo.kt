package com.dordavel.channel.plugin.android.model.repo

import com.dordavel.channel.plugin.android.model.rest.AppWidgetInstallation
import io.channel.plugin.android.model.api.AlfQuickPublish
import io.channel.plugin.android.model.api.AppMessenger
import io.channel.plugin.android.model.api.ChannelOperation
import io.channel.plugin.android.model.api.MediumLink
import io.channel.plugin.android.store.AppMessengerStore
import io.channel.plugin.android.store.BotStore
import io.channel.plugin.android.store.ChannelOperationStore
import io.channel.plugin.android.store.FeatureStore
import io.channel.plugin.android.store.MediumLinkStore

/**
 * What the lounge needs besides the boot: operations, app messengers, medium links, app widgets, the default bot
 * and the AI agent's quick publish (the user's first lounge visit then opens the main chat).
 */
internal data class LoungeRepo(
    val channelOperations: List<ChannelOperation>?,
    val appMessengers: List<AppMessenger>?,
    val mediumLinks: List<MediumLink>?,
    val appWidgetInstallations: List<AppWidgetInstallation>?,
    val defaultBotId: String?,
    val alfQuickPublish: AlfQuickPublish?,
) : BaseRepo() {
    override fun update() {
        ChannelOperationStore.get().channelOperations.set(channelOperations.orEmpty())
        AppMessengerStore.get().appMessengers.set(appMessengers.orEmpty())
        MediumLinkStore.get().mediumLinks.set(mediumLinks.orEmpty())
        BotStore.get().defaultBotId.set(defaultBotId)
        FeatureStore.get().alfQuickPublishState.set(alfQuickPublish)
    }
}

/*
 * Builds the list of contact entries for the lounge home screen from five stores (channel,
 * operations, app messengers, medium links and language) and hands it to the action callback each
 * time the binding runs. Setting hasMainChat re-runs the same computation through refresh, and
 * unbind releases the store subscription.
 */
package io.channel.plugin.android.feature.lounge.screens.home.binder

import com.dordavel.channel.plugin.android.activity.lounge.view.app_messenger.model.PhoneContact
import com.dordavel.channel.plugin.android.bind.Binder
import com.dordavel.channel.plugin.android.bind.StoreBinder
import com.dordavel.channel.plugin.android.store.binder.Binder5
import io.channel.plugin.android.store.AppMessengerStore
import io.channel.plugin.android.store.ChannelOperationStore
import io.channel.plugin.android.store.ChannelStore
import io.channel.plugin.android.store.MediumLinkStore
import io.channel.plugin.android.store.SettingsStore

internal class AppMessengerBinder(
    private val canCall: Boolean,
    private val action: (List<Any>) -> Unit,
) : Binder() {
    /**
     * The stores are bound as soon as the binder is constructed, and the lambda computes the list
     * from the latest value of each store.
     */
    private val binder: StoreBinder =
        Binder5(
            ChannelStore.get().channelState,
            ChannelOperationStore.get().channelOperations,
            AppMessengerStore.get().appMessengers,
            MediumLinkStore.get().mediumLinks,
            SettingsStore.get().language
        ).bind { channel, operations, appMessengers, mediumLinks, language ->
            val isMultipleOperations = operations?.values?.count() ?: 0 > 1
            // Only the first operation flagged as default is used. If none is flagged, isOperating
            // is false and the away option check compares null.
            val defaultOperation = operations?.values?.find { it.defaultOperation }
            val isOperating = defaultOperation?.inOperation == true

            // An empty list is still delivered in each case: a main chat, no channel, a hidden
            // messenger, or a channel that is neither multi-operation, operating nor away-active.
            // For example, a single operation that is not in operation and has awayOption
            // "inactive" stops here.
            if (hasMainChat || channel == null || channel.hideAppMessenger == true ||
                !(isMultipleOperations || isOperating || defaultOperation?.awayOption == "active")
            ) {
                action(emptyList())
                return@bind
            }

            // App messengers already offered as medium links are left out
            val filteredMessengers = appMessengers?.filter { messenger ->
                mediumLinks.none { mediumLink -> mediumLink.name == messenger.name }
            }

            // The result is ordered as filtered app messengers, then medium links, then at most
            // one PhoneContact. The first two are titled for the current language.
            val contacts = mutableListOf<Any>().apply {
                addAll((filteredMessengers ?: emptyList()).map { it.setTitle(language) })
                addAll((mediumLinks ?: emptyList()).map { it.setTitle(language) })
                when (canCall) {
                    // A phone entry is added only when calling is allowed and the channel has a
                    // non-blank number.
                    true -> if (channel.phoneNumber.isNullOrBlank().not()) {
                        add(
                            PhoneContact(
                                number = channel.phoneNumber
                            )
                        )
                    }
                    false -> { }
                }
            }.toList()
            action(contacts)
        }

    override fun unbind() {
        binder.unbind()
    }

    /**
     * The value is read inside the binding lambda, so the refresh in the setter is what lets a
     * change reach the list before any store emits.
     */
    var hasMainChat: Boolean = false
        set(value) {
            field = value
            // Every assignment refreshes the store binding, even when the value is unchanged.
            binder.refresh()
        }
}

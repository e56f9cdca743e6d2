/*
 * Holds the app messengers collection as one shared State, null until something sets it. Every
 * get() caller receives the same instance.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.AppMessenger
import io.channel.plugin.android.store.state.State

class AppMessengerStore private constructor() {
    val appMessengers = State<Collection<AppMessenger>?>(null)

    companion object {
        private val instance = AppMessengerStore()
        @JvmStatic fun get() = instance
    }
}

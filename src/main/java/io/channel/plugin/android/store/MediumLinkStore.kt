/*
 * Holds the medium links in one CollectionState. The instance is created eagerly, and every get()
 * caller reads and writes it.
 */
package io.channel.plugin.android.store

import io.channel.plugin.android.model.api.MediumLink
import io.channel.plugin.android.store.state.CollectionState

class MediumLinkStore private constructor() {
    val mediumLinks = CollectionState<MediumLink>()

    companion object {
        private val instance = MediumLinkStore()
        @JvmStatic fun get() = instance
    }
}

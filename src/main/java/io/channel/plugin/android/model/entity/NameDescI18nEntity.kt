package io.channel.plugin.android.model.entity

import io.channel.plugin.android.model.api.NameDesc
import io.channel.plugin.android.store.SettingsStore

/**
 * A name with translations by language code; the default name when the current language has none.
 */
interface NameDescI18nEntity {
    val defaultName: String
    val defaultDescription: String?
    val nameDescI18nMap: Map<String, NameDesc>?

    fun getName(): String =
        nameDescI18nMap?.get(SettingsStore.get().language.get().toString())?.name ?: defaultName
}

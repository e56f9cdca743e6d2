/*
 * Progress step of a message, read by Gson, whose shown title follows the current settings
 * language.
 */
package io.channel.plugin.android.model.api

import com.google.gson.annotations.SerializedName
import io.channel.plugin.android.store.SettingsStore

data class MessageAlfProgress(
    val plainText: String?,
    val step: String,
    // default title
    @SerializedName("title")
    val defaultTitle: String,
    val titleI18nMap: Map<String, String>?,
    val completed: Boolean,
    val iconName: String?,
) {
    /**
     * 지정된 언어가 있으면 우선반환, 없으면 디폴트 메시지 반환
     */
    val title: String
        get() = SettingsStore.get().language.get().toString().let {
            // A missing map or language key falls back to defaultTitle.
            titleI18nMap?.get(it)
        } ?: defaultTitle
}

/*
 * Bot profile read by Gson, where the JSON "name" field becomes defaultName and localized names
 * and descriptions come from the optional per-language map.
 */
package io.channel.plugin.android.model.api

import com.google.gson.annotations.SerializedName
import io.channel.plugin.android.model.entity.NameDescI18nEntity
import io.channel.plugin.android.model.entity.ProfileEntity

data class HandlingBot(
    @SerializedName("name")
    override val defaultName: String,
    override val avatarUrl: String?,
    override val nameDescI18nMap: Map<String, NameDesc>?,
) : ProfileEntity, NameDescI18nEntity {
    override val defaultDescription: String? = null
    /**
     * Uses the getName implementation from NameDescI18nEntity explicitly.
     */
    override fun getName(): String = super<NameDescI18nEntity>.getName()
}

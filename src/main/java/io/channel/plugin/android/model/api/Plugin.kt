package io.channel.plugin.android.model.api

import io.channel.plugin.android.model.entity.Entity

/**
 * The messenger plugin that the member booted with; app calls name it by [id].
 */
data class Plugin(
    override val id: String,
) : Entity

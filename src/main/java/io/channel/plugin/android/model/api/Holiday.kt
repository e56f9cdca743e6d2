/*
 * Holiday entity that ties a date string to a channel id.
 */
package io.channel.plugin.android.model.api

import io.channel.plugin.android.model.entity.Entity

data class Holiday(
    override val id: String,
    val channelId: String,
    val date: String,
): Entity

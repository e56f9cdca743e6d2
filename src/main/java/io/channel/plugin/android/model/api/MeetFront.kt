package io.channel.plugin.android.model.api

import io.channel.plugin.android.model.entity.Entity
import io.channel.plugin.android.model.enumerate.MeetDirection

/**
 * @param direction 미팅 방향
 * @param engagedAt 미팅 기준 일시
 */
data class MeetFront(
    override val id: String,
    val direction: MeetDirection,
    val engagedAt: Long?,
): Entity

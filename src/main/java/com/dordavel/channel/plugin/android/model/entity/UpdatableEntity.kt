package com.dordavel.channel.plugin.android.model.entity

/**
 * An entity whose newer copy (by [updatedAt]) replaces an older one in an EntityMapState.
 */
interface UpdatableEntity {
    val updatedAt: Long?
}

package io.channel.plugin.android.model.entity

/**
 * Someone shown with a name and an avatar (manager, bot).
 */
interface ProfileEntity {
    val avatarUrl: String?

    fun getName(): String?
}

package com.dordavel.channel.plugin.android.enumerate

/**
 * A messenger-wide action that pending work can be cancelled by (see global.Action).
 */
enum class ActionType {
    SHUTDOWN,
    MESSENGER_CLOSED,
}

package com.dordavel.channel.plugin.android.enumerate

/**
 * The messenger socket's state; chats are fetched once it is READY.
 */
enum class SocketStatus {
    NONE,
    READY,
}
